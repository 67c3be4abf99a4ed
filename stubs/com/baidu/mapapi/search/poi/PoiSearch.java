// Small working replacement for the Baidu search SDK (not served): answers from the place list in places.txt.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.Async;
import com.baidu.mapapi.search.core.PoiDetailInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** City search by keyword (ten a page) and place details by uid. */
public class PoiSearch {
    /**
     * The page size is fixed at ten here, while the SDK option lets a caller set the page
     * capacity, which defaults to ten.
     */
    static final int PAGE_SIZE = 10;
    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    /**
     * The option's scope is never read, so scope 2 returns no extra detail, unlike the SDK, where
     * it asks for detailed place information.
     */
    public boolean searchInCity(PoiCitySearchOption option) {
        List<PoiInfo> found = Places.search(option.city, option.keyword);
        int from = option.pageNum * PAGE_SIZE;
        final PoiResult result = new PoiResult();
        if (from >= found.size()) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
            result.pois = new ArrayList<>();
        } else {
            result.pois = new ArrayList<>(found.subList(from, Math.min(found.size(), from + PAGE_SIZE)));
        }
        Async.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetPoiResult(result);
                }
            }
        });
        return true;
    }

    public boolean searchPoiDetail(PoiDetailSearchOption option) {
        PoiInfo poi = Places.byUid(option.uid);
        final PoiDetailSearchResult result = new PoiDetailSearchResult();
        if (poi == null) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            result.details = Collections.singletonList(new PoiDetailInfo(poi));
        }
        Async.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetPoiDetailResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
