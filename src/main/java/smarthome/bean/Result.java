package smarthome.bean;

/**
 * Answer to the page in the usual shape {"code":200,"data":...}.
 */
public class Result<T> {

    private int code = 200;
    private T data;

    public void setData(T data) {
        this.data = data;
    }
}
