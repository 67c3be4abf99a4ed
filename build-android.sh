#!/usr/bin/env bash
# Called by Maven (generate-sources) with the target folder. Unpacks the AARs that
# maven-dependency-plugin copied (main ones onto target/classes, test-only ones onto
# target/test-classes), runs Debian's aapt once to make R and the resource apk from the app's
# and the AARs' resources, and writes Robolectric's test_config.properties with their paths.
set -euo pipefail
target=$(cd "$1" && pwd)
top=$(cd "$(dirname "$0")" && pwd)
app=com.jaltanix.homehelper.activity
rdir="$target/generated-sources/r"
rm -rf "$target/aar" "$rdir"
mkdir -p "$target/aar" "$target/classes" "$target/test-classes/com/android/tools" "$rdir"

res_args=(-S "$top/src/main/res")
# R packages the code names besides the app's
pkgs="com.jaltanix.homehelper:com.yyydjk.library:com.jzxiang.pickerview:com.aspsine.irecyclerview"
for f in "$target"/aar-test/*.aar; do
    name=$(basename "$f" .aar)
    dir="$target/aar/$name"
    unzip -q -o "$f" -d "$dir"
    dest="$target/test-classes"
    main=no
    if [ -f "$target/aar-main/$name.aar" ]; then dest="$target/classes"; main=yes; fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && { unzip -qq -o "$jar" -d "$dest" -x 'META-INF/*' 2>/dev/null || true; }
    done
    if [ $main = yes ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        pkgs="$pkgs:$pkg"
    fi
done

aapt package -f -m --auto-add-overlay \
    -M "$top/src/main/AndroidManifest.xml" "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$rdir" --custom-package "$app" --extra-packages "$pkgs" \
    -F "$target/resources.ap_"

# a key for 127.0.0.1 that the backend replacement serves HTTPS with, and a trust store the test run trusts it by
if [ ! -f "$target/tls/trust.p12" ]; then
    mkdir -p "$target/tls"
    keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname CN=127.0.0.1 \
        -ext SAN=ip:127.0.0.1,dns:localhost -storetype PKCS12 -keystore "$target/tls/server.p12" \
        -storepass changeit -keypass changeit
    keytool -exportcert -alias server -keystore "$target/tls/server.p12" -storepass changeit -file "$target/tls/server.cer"
    keytool -importcert -noprompt -alias server -file "$target/tls/server.cer" -storetype PKCS12 \
        -keystore "$target/tls/trust.p12" -storepass changeit
fi

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=$app
EOF
