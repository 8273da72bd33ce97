/*
 * Posts report payloads to a configured collection base URL, and fetches GET data through a shared
 * pooled HttpClient. Both return a ResponseResultObject whose responseState marks success,
 * timeout, I/O or other failure. Asynchronous posts run on a five-thread pool and call
 * _requestData, which for HTTPS trusts only a certificate read from the app's assets. Both request
 * paths share the static failureCount: any 200 reply resets it, and failed POSTs increment it.
 * Once it reaches three, the next async request asks the registered SwitchRequestUrlListener to
 * change address. Failed POSTs are also handed to SkynetReport.
 */
package com.android.coll.utils;

import android.content.Context;
import android.util.Log;

import com.android.report.SkynetReport;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * 类描述：HttpClient 请求封装
 * 
 */
public class AppHttpClientRequest {

	/** 返回结果类**/
	public static class ResponseResultObject {
		/**
		 * Null until a request sets it, and a GET with a non-200 status leaves it null, so callers
		 * comparing to OK see that as a failure.
		 */
		public ResponseWrapper responseState; 
		public String resultContent="";
		/**
		 * Raw response body, set only on a 200 reply: dealResponseResult decodes it for POST and
		 * EntityUtils for GET. Otherwise it stays null.
		 */
		public String jsonStr;
		public int error_code=-1;
		//错误信息
		public String error_msg="";
		public String url;
	}

	public static final String Tag = "HttpClientRequest";
	/**
	 * Five worker threads, so at most five async posts run at once and further submissions wait in
	 * the queue.
	 */
	private static ExecutorService pool = Executors.newFixedThreadPool(5);
	private static String EQ = "=";
	private static String FH_AND = "&";
	private static HttpClient sClient;
	/**
	 * Consecutive failures across all threads; it is atomic because pool workers update it
	 * concurrently. A 200 from either method resets it, and only POST failures increment it.
	 */
	private static final AtomicInteger failureCount = new AtomicInteger();/** http请求连续失败的次数*/
	/**
	 * Guards the URL switch so that one worker at a time fires the listener; workers that fail
	 * tryLock skip the switch instead of waiting.
	 */
	private static ReentrantLock lock = new ReentrantLock();
	private static SwitchRequestUrlListener switchRequestUrlListener;
	static{
		// Built once at class load: up to 20 pooled connections per route and 100 in total. Only
		// the http scheme on port 80 is registered for sClient.
		HttpParams params = new BasicHttpParams();
		ConnPerRouteBean connPerRoute = new ConnPerRouteBean(20);
		ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRoute);
		ConnManagerParams.setMaxTotalConnections(params, 100);

		SchemeRegistry sr = new SchemeRegistry();
		sr.register(new Scheme("http", PlainSocketFactory.getSocketFactory(),
				80));
		sClient = new DefaultHttpClient(new ThreadSafeClientConnManager(
				params, sr), params);
	}

	private AppHttpClientRequest() {

	}

	/**
	 * Async post with no listener; the returned Future is dropped.
	 */
	public static void requestData(Context ctx,String url,String type, String content) {
		requestData(ctx,url,type, content,null);
	}
	
	/**
	 * Runs on the caller's thread and blocks on network I/O, so it must not be called from the
	 * main thread. Passing false still gets the base URL prefixed, because _requestData prefixes
	 * it in both branches.
	 */
	public static void requestDataBlock(Context ctx,String url,String type, String content) {
		try {
			AppHttpClientRequest._requestData( ctx,url, false,type, content);
		} catch (Exception e) {
			if (SDKConfig.DEBUG_VERSION) {
				e.printStackTrace();
			}
		}
	}
	
	
	
	/**
	 * 发起异步请求
	 * @param ctx 
	 * @param url 请求url
	 * @param type 上报类型
	 * @param content 请求内容(报文)
	 * @param requestFinishListener 请求结束的监听
	 */
	public static Future<?> requestData(final Context ctx,final String url,final String type, final String content, final RequestResultListener requestFinishListener) {
		// Exceptions inside run are caught and printed only in debug builds, so Future.get()
		// completes normally even when the request failed.
		return pool.submit(new Runnable() {
			public void run() {
				try {
					/** 如果连续失败3次，则换另外的上报地址*/
					if (failureCount.get() >= 3 && switchRequestUrlListener != null) {
						// The counter is not reset here; it only returns to zero after a later 200
						// reply. Until then, every request that finds it at three or more asks for
						// a switch again.
						if (lock.tryLock()) {
							try {
								switchRequestUrlListener.switchRequestUrlEvent();
							} finally {
								lock.unlock();
							}
						}
					}
					
					ResponseResultObject responseResultObject = AppHttpClientRequest._requestData( ctx,url, true,type,content);
					// Only OK counts as success. The listener is called on the pool thread, not
					// the main thread.
					boolean submitSuccess = responseResultObject.responseState == ResponseWrapper.OK;
					if(requestFinishListener!=null){
						requestFinishListener.requestResultEvent(url, submitSuccess,responseResultObject);
					}
					
				} catch (Exception e) {
					if (SDKConfig.DEBUG_VERSION) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	
	
	/**
	 * Synchronous POST of content to the base URL plus url. A non-200 status is turned into an
	 * IOException so it shares the I/O failure path, which increments failureCount and passes the
	 * payload to submitReport. For example, a 500 reply throws IOException("500") and yields
	 * IO_ERROR.
	 */
	public static ResponseResultObject _requestData(Context ctx,String url,boolean isNeedAppCellectUrl,String type,String content) {
		//拼接成最终的ＵＲＬ
		if(!isNeedAppCellectUrl){
			url = SDKConfig.getAppCellectUrl()+url;
			LogUtil.i("CollService", "POST URL===> " + SDKConfig.getAppCellectUrl()+url);
		}else{
			LogUtil.i("CollService", "POST URL===> " + SDKConfig.getAppCellectUrl()+url);
			url = SDKConfig.getAppCellectUrl() + url;
		}


		LogUtil.i("CollService", " request url "+url+"--"+ content);
		ResponseResultObject  responseResultObject=new ResponseResultObject();
		HttpURLConnection connection = null;
		try {
			URL requestUrl = new URL(url);

			// For HTTPS, trust is limited to the certificate at stat/secure.crt. A server chain
			// that does not lead to it fails the handshake at connect, which surfaces as an
			// IOException.
			if (requestUrl.getProtocol().toLowerCase().equals("https")) {

				CertificateFactory cf = CertificateFactory.getInstance("X.509");
				Certificate ca;
				InputStream caInput = new BufferedInputStream(ctx.getAssets().open("stat/secure.crt"));
				try {
					ca = cf.generateCertificate(caInput);
					Log.i("CollService", "ca=" + ((X509Certificate) ca).getSubjectDN());
				} finally {
					caInput.close();
				}

				// Create a KeyStore containing our trusted CAs
				String keyStoreType = KeyStore.getDefaultType();
				KeyStore keyStore = KeyStore.getInstance(keyStoreType);
				// load(null, null) initialises an empty in-memory store; setCertificateEntry
				// throws on a store that was never loaded.
				keyStore.load(null, null);
				keyStore.setCertificateEntry("ca", ca);

				// Create a TrustManager that trusts the CAs in our KeyStore
				String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
				TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
				tmf.init(keyStore);

				// Create an SSLContext that uses our TrustManager
				SSLContext context = SSLContext.getInstance("TLS", "AndroidOpenSSL");
				context.init(null, tmf.getTrustManagers(), null);

				connection = (HttpsURLConnection) requestUrl.openConnection();
				((HttpsURLConnection) connection).setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
				((HttpsURLConnection) connection).setSSLSocketFactory(context.getSocketFactory());
			} else {
				connection = (HttpURLConnection) requestUrl.openConnection();
			}
			// Only the connect timeout is set; reads use the platform default. A
			// SocketTimeoutException is mapped to TIMEOUT_ERROR below.
			connection.setConnectTimeout(3000);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setUseCaches(false);
			// getBytes uses the platform default charset, UTF-8 on Android, and Content-Length
			// counts bytes rather than characters: "é" is one char but two bytes. A null content
			// throws here and ends as OTHER_ERROR.
			final byte[] rawData = content.getBytes();
			connection.setRequestProperty("Content-Length", String.valueOf(rawData.length));
			connection.connect();
			connection.getOutputStream().write(rawData);//上报数据


			int statusCode = connection.getResponseCode();
			LogUtil.d("CollService", "getResponseCode !!!" + statusCode);
			if (statusCode != HttpURLConnection.HTTP_OK) {
				LogUtil.i("CollService", "request error !!!" + statusCode);
				throw new IOException(String.valueOf(statusCode));
			}

			// The counter is reset before the body is read, so a 200 counts as success even if the
			// read fails, because dealResponseResult swallows its own IOException.
			failureCount.set(0);
			responseResultObject.responseState = ResponseWrapper.OK;
			responseResultObject.jsonStr =  dealResponseResult(connection.getInputStream());
			LogUtil.i("CollService", " request success " + responseResultObject.jsonStr);
			
		} catch (IOException e) {
			 // Every failed POST, including a non-200 reply, is passed on with the
			 // already-prefixed URL, its type and its body.
			 submitReport(url,type,content);
			 failureCount.incrementAndGet();
			 // SocketTimeoutException is a subclass of IOException, so this branch is where it is
			 // told apart from other I/O errors.
			 if(e instanceof SocketTimeoutException){
				 responseResultObject.responseState = ResponseWrapper.TIMEOUT_ERROR;
			 }else{
				 responseResultObject.responseState = ResponseWrapper.IO_ERROR;
			 }
			 
			if (SDKConfig.DEBUG_VERSION) {
				e.printStackTrace();
			}
		}catch (Exception e) {
			 failureCount.incrementAndGet();
			 submitReport(url,type,content);
			 responseResultObject.responseState = ResponseWrapper.OTHER_ERROR;
			if (SDKConfig.DEBUG_VERSION) {
				e.printStackTrace();
			}
		} finally {
			// Runs on every path, so the connection is released whether the request succeeded or
			// failed.
			if (connection != null) {
				connection.disconnect();
			}
		}
		
		return responseResultObject;
	}


	/**
	 * Called only from the two failure branches of _requestData.
	 */
	private static void submitReport(final String url,final String type,final String content){
		
		SkynetReport.submitReportTask(
				null,
				type,
				url,
				content);
	}
	
	
	
	/**
	 * 处理响应结果
	 * @param inputStream
	 * @return
	 */
	public static String dealResponseResult(InputStream inputStream){

		// Reads in 1 KB chunks until end of stream, then decodes with the default charset. On a
		// read error it prints the error and returns the bytes received so far, so the result can
		// be a truncated body rather than an exception.
		ByteArrayOutputStream byteArrayOutputStream=new ByteArrayOutputStream();
		byte[] data = new byte[1024];
		int len=0;
		try {
			while((len=inputStream.read(data))!=-1){
				byteArrayOutputStream.write(data, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new String(byteArrayOutputStream.toByteArray());
	}


	/** http请求结束监听 */
	public interface RequestResultListener {
		/**
		 * @param url
		 *            上报地址
		 * @param requestSuccess
		 *            上报是否成功
		 */
		public void requestResultEvent(String url, boolean requestSuccess,ResponseResultObject responseResultObject);

	}

	/**
	 * 类描述：cdn取相应数据
	 */
	public static ResponseResultObject _requestCDNData( String url,String method, Map<String,Object> content) {
		// Builds url?k1=v1&k2=v2: keys are appended as they are and values are URL-encoded in
		// UTF-8. i places an & after every pair except the last. For example, {a=1, b="x y"} gives
		// url?a=1&b=x+y, in the map's iteration order. A null value becomes the text "null".
		final StringBuilder fullUrl = new StringBuilder();
		fullUrl.append(url);
		if (content != null && content.size() > 0) {
			fullUrl.append("?");
			int i=0;
			int size=content.size();
			for (String key :content.keySet()) {
				fullUrl.append(key);
				fullUrl.append(EQ);
				try {
					fullUrl.append(URLEncoder.encode(String.valueOf(content.get(key)),"UTF-8"));
				} catch (UnsupportedEncodingException e) {
					
				}
				if(i<size-1){
					fullUrl.append(FH_AND);
				}
				i++;
			}
		}
		LogUtil.i("CollService", "GET URL===> " +fullUrl.toString());
		LogUtil.writeLogToFile("GET URL===> "+fullUrl.toString());
		HttpRequestBase request = new HttpGet(fullUrl.toString());

		ResponseResultObject  responseResultObject=new ResponseResultObject();
		
		
		try {
			// Runs on the caller's thread through the shared client. Failures here neither
			// increment failureCount nor call submitReport.
			HttpResponse response = sClient.execute(request);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				failureCount.set(0);
				responseResultObject.responseState = ResponseWrapper.OK;
				responseResultObject.jsonStr = EntityUtils.toString(response.getEntity());
				
				LogUtil.i("CollService", " request success "+responseResultObject.jsonStr);
			} else {
				LogUtil.e("CollService", "request error !!!"+statusCode);
				// Consuming the entity returns the pooled connection to the manager; otherwise it
				// stays leased and counts against the 20-per-route limit.
				EntityUtils.consume(response.getEntity());
			}
			
		} catch (IOException e) {

			 // ConnectTimeoutException covers only the connect phase; a read timeout is a plain
			 // SocketTimeoutException and becomes IO_ERROR.
			 if(e instanceof ConnectTimeoutException){
				 responseResultObject.responseState = ResponseWrapper.TIMEOUT_ERROR;
			 }else{
				 responseResultObject.responseState = ResponseWrapper.IO_ERROR;
			 }
			 
			if (SDKConfig.DEBUG_VERSION) {
				e.printStackTrace();
			}
		}catch (Exception e) {
			 responseResultObject.responseState = ResponseWrapper.OTHER_ERROR;
			if (SDKConfig.DEBUG_VERSION) {
				e.printStackTrace();
			}
		} 
			
		return responseResultObject;
	}

	/**
	 * Static and read by pool threads when they decide whether to switch; setting it to null turns
	 * switching off.
	 */
	public static void setSwitchRequestUrlListener(SwitchRequestUrlListener switchRequestUrlListener) {
		AppHttpClientRequest.switchRequestUrlListener = switchRequestUrlListener;
	}

	public interface SwitchRequestUrlListener {
		void switchRequestUrlEvent();
	}

	public enum ResponseWrapper {
		OK, TIMEOUT_ERROR, IO_ERROR, OTHER_ERROR
	}

}
