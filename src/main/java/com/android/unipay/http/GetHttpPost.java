/*
 * Sends HTTP GET requests in two independent ways. sendGet appends an optional query string, opens
 * an HttpURLConnection, logs every response header and returns the body as a single string; on
 * failure it returns whatever was read, often "". getHttpResponse uses Apache DefaultHttpClient
 * and hands back the raw response, going through the system default proxy only when isNeedProxy
 * says so. All methods are static and share no state.
 */
package com.android.unipay.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;

public class GetHttpPost {
	/**
	 * 向指定URL发送GET方法的请求
	 * 
	 * @param url
	 *            发送请求的URL
	 * @param param
	 *            请求参数，请求参数应该是 name1=value1&name2=value2 的形式。
	 * @return URL 所代表远程资源的响应结果
	 */
	public static String sendGet(String url, String param, String token) {
		String result = "";
		BufferedReader in = null;
		String urlName = url;
		try {
			// The query is added only when param is non-empty, so url U and param "a=1&b=2" become
			// "U?a=1&b=2". Param is joined as-is, so it must already be encoded.
			if (param != null && !"".equals(param))
				urlName = url + "?" + param;
			URL realUrl = new URL(urlName);
			// 打开和URL之间的连接
			HttpURLConnection conn = (HttpURLConnection) realUrl
					.openConnection();
			// 设置通用的请求属性
			conn.setRequestProperty("accept", "*/*");
			conn.setRequestProperty("connection", "Keep-Alive");
			conn.setRequestProperty("user-agent",
					"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
			// 建立实际的连接
			conn.connect();
			// 获取所有响应头字段
			Map<String, List<String>> map = conn.getHeaderFields();
			// 遍历所有的响应头字段
			for (String key : map.keySet()) {
				Log.d("EsPayNetGetPost", key + "--->" + map.get(key));
			}
			// 定义 BufferedReader输入流来读取URL的响应
			in = new BufferedReader(new InputStreamReader(
					conn.getInputStream()));
			String line;
			// readLine drops line terminators and the lines are joined directly, so a body "a\nb"
			// comes back as "ab".
			while ((line = in.readLine()) != null) {
				result += line;
			}
		} catch (Exception e) {
			
			// Any failure, such as a bad URL, a failed connect, or an HTTP error status (for which
			// getInputStream throws), is only logged. The caller gets the partial or empty result,
			// so "" is its only failure signal.
			Log.e("EsPayNetGetPost", "发送GET请求出现异常！" + e);
		}
		// 使用finally块来关闭输入流
		finally {
			// The reader is closed here so it is released even when reading stopped partway with
			// an exception.
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Unlike sendGet, exceptions reach the caller, and the caller owns the returned response and
	 * its entity.
	 */
	public static HttpResponse getHttpResponse(String url, Context context)
			throws ClientProtocolException, IOException {

		DefaultHttpClient httpclient = new DefaultHttpClient();
		HttpGet req = new HttpGet(url);
		// The proxy host and port are read again here rather than passed in by isNeedProxy.
		if (isNeedProxy(context)) {
			HttpHost proxy = new HttpHost(Proxy.getDefaultHost(),
					Proxy.getDefaultPort(), "http");
			httpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
					proxy);
		}
		return httpclient.execute(req);
	}

	public static boolean isNeedProxy(Context context) {
		boolean flag = false;
		try {
			// 检查网络
			ConnectivityManager conManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo network = conManager.getActiveNetworkInfo();
			// A null network, meaning no connection, is treated the same as a non-Wi-Fi network,
			// so the proxy check still runs.
			if (network == null || network.getType() != ConnectivityManager.TYPE_WIFI) {
				// 说明没有通过wifi连接网络
				String proxy = Proxy.getDefaultHost();
				
				if (proxy != null && !proxy.equals("")) {
					//有设置代理ip,说明需要使用代理来连接网络
					flag = true;
				}
			}
		} catch (Exception e) {
		}
		// Any exception, such as a missing connectivity service, leaves flag false, which means a
		// direct connection.
		return flag;
	}
}
