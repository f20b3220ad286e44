// Stand-in for the afinal library's HTTP callback (net.tsz.afinal.http.AjaxCallBack): callers
// override the methods they need; FinalHttp calls them on the main thread.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

    public void onSuccess(T t) {
    }

    public void onFailure(Throwable t, String strMsg) {
    }
}
