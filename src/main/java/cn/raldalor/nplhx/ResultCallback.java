/*
 * Two-way outcome callback; ApiRepository passes a String, a Throwable or null.
 */
package cn.raldalor.nplhx;

public interface ResultCallback<T> {
    void onSuccess(T result);
    void onFail(T result);
}
