/*
 * Offers static factories for GET and HEAD, and for POST, PUT, PATCH and DELETE in body, form,
 * JSON and JSON-array styles, each mirroring the same-named RxHttp factory. Each factory passes
 * url and formatArgs straight through, then hands the new params object to wrapper so it gets the
 * default domain before the caller sees it. The same object is returned, so callers keep chaining
 * settings on it and start the request as they would with RxHttp directly.
 */
package rxhttp.wrapper.param;

public class RxAhhHttp {
    // 未指定域名的请求使用默认域名
    static private <R extends RxHttp<?, ?>>void wrapper(R params) {
        // The bound R extends RxHttp<?, ?> lets this single helper accept every params type the
        // factories build; it runs at creation, so the domain rule is applied before any setting
        // the caller adds afterwards.
        params.setDomainToUpdateIfAbsent();

    }

    static public RxHttpNoBodyParam get(String url, Object... formatArgs) {
        // As in every factory below, formatArgs fill % placeholders in url the way String.format
        // does, so a url "user/%s" with the argument "7" becomes "user/7".
        RxHttpNoBodyParam params =  RxHttp.get(url, formatArgs);
        wrapper(params);
        return params;

    }

    static public RxHttpNoBodyParam head(String url, Object... formatArgs) {
        RxHttpNoBodyParam params =  RxHttp.head(url, formatArgs);
        wrapper(params);
        return params;
    }

    static public RxHttpBodyParam postBody(String url, Object... formatArgs) {
        RxHttpBodyParam params =  RxHttp.postBody(url, formatArgs);
        wrapper(params);
        return params;
    }

    static public RxHttpBodyParam putBody(String url, Object... formatArgs) {
        RxHttpBodyParam params =  RxHttp.putBody(url, formatArgs);
        wrapper(params);
        return params;
    }

    static public RxHttpBodyParam patchBody(String url, Object... formatArgs) {
        RxHttpBodyParam params =  RxHttp.patchBody(url, formatArgs);
        wrapper(params);
        return params;
    }

    static public RxHttpBodyParam deleteBody(String url, Object... formatArgs) {
        RxHttpBodyParam params =  RxHttp.deleteBody(url, formatArgs);
        wrapper(params);
        return params;
    }

    static public RxHttpFormParam postForm(String url, Object... formatArgs) {
        // Form, JSON and JSON-array factories differ only in the RxHttp factory called and the
        // params type returned; the domain step is identical for all of them.
        RxHttpFormParam params =  RxHttp.postForm(url, formatArgs);
        wrapper(params);
        return params;
    }

    static public RxHttpFormParam putForm(String url, Object... formatArgs) {
        RxHttpFormParam params =  RxHttp.putForm(url, formatArgs);
        wrapper(params);
        return params;
    }

    static public RxHttpFormParam patchForm(String url, Object... formatArgs) {
        RxHttpFormParam params =  RxHttp.patchForm(url, formatArgs);
        wrapper(params);
        return params;
    }

    static public RxHttpFormParam deleteForm(String url, Object... formatArgs) {
        RxHttpFormParam params =  RxHttp.deleteForm(url, formatArgs);
        wrapper(params);
        return params;
    }


    static public RxHttpJsonParam postJson(String url, Object... formatArgs) {
        RxHttpJsonParam params =  RxHttp.postJson(url, formatArgs);
        wrapper(params);
        return params;
    }

    static public RxHttpJsonParam putJson(String url, Object... formatArgs) {
        RxHttpJsonParam params =  RxHttp.putJson(url, formatArgs);
        wrapper(params);
        return params;
    }

    static public RxHttpJsonParam patchJson(String url, Object... formatArgs) {
        RxHttpJsonParam params =  RxHttp.patchJson(url, formatArgs);
        wrapper(params);
        return params;
    }

    static public RxHttpJsonParam deleteJson(String url, Object... formatArgs) {
        RxHttpJsonParam params =  RxHttp.deleteJson(url, formatArgs);
        wrapper(params);
        return params;
    }

    /**
     * POST 提交Json数组参数
     *
     * @param url 请求Url
     * @param formatArgs 使用%占位符时，替换的参数，详情请看{@link String#format(String, Object...)}
     */
    static public RxHttpJsonArrayParam postJsonArray(String url, Object... formatArgs) {
        // The JSON-array variants return RxHttpJsonArrayParam from RxHttp.postJsonArray and its
        // PUT, PATCH and DELETE siblings; wrapper still accepts it because that type also
        // satisfies the RxHttp<?, ?> bound.
        RxHttpJsonArrayParam params =  RxHttp.postJsonArray(url, formatArgs);
        wrapper(params);
        return params;
    }

    /**
     * PUT 提交Json数组参数
     *
     * @param url 请求Url
     * @param formatArgs 使用%占位符时，替换的参数，详情请看{@link String#format(String, Object...)}
     */
    static public RxHttpJsonArrayParam putJsonArray(String url, Object... formatArgs) {
        RxHttpJsonArrayParam params =  RxHttp.putJsonArray(url, formatArgs);
        wrapper(params);
        return params;
    }

    /**
     * PATCH 提交Json数组参数
     *
     * @param url 请求Url
     * @param formatArgs 使用%占位符时，替换的参数，详情请看{@link String#format(String, Object...)}
     */
    static public RxHttpJsonArrayParam patchJsonArray(String url, Object... formatArgs) {
        RxHttpJsonArrayParam params =  RxHttp.patchJsonArray(url, formatArgs);
        wrapper(params);
        return params;
    }

    /**
     * DELETE 提交Json数组参数
     *
     * @param url 请求Url
     * @param formatArgs 使用%占位符时，替换的参数，详情请看{@link String#format(String, Object...)}
     */
    static public RxHttpJsonArrayParam deleteJsonArray(String url, Object... formatArgs) {
        RxHttpJsonArrayParam params =  RxHttp.deleteJsonArray(url, formatArgs);
        // Returns the same object that wrapper changed, not a copy, so the domain set there stays
        // on the request the caller sends.
        wrapper(params);
        return params;
    }
}
