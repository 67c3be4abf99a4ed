/*
 * Plain holder for one common question and its answer; getQuestion returns the ask field.
 */
package order;

/**
 * 常见问题
 */
public class Question {
    private String ask;
    private String answer;

    public String getQuestion() {
        return ask;
    }

    public void setAsk(String ask) {
        this.ask = ask;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
