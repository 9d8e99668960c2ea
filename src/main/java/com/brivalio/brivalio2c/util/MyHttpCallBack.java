package com.brivalio.brivalio2c.util;

/**
 * Every callback receives the request URL, so one implementation can tell apart several requests
 * it handles at once.
 */
public interface MyHttpCallBack {

	/**
	 * 请求之前调用 可以进行一些提示用户的操作 例如进度框
	 * @param url 请求路径
	 */
    public void onPreStart(String url);

    /**
     * 请求完成后调用，不管是否成功
     * @param url 请求路径
     */
    public void onFinish(String url);


    /**
     * 请求成功时调用
     * @param url 请求路径
     * @param content 返回的数据
     */
    public void onSuccess(String url, String content);
    

    /**
     * 请求失败时调用
     * @param url 请求路径
     * @param errorNo 错误状态码
     * @param errorMsg 错误信息
     */
    public void onFailure(String url, int errorNo, String errorMsg);
}
