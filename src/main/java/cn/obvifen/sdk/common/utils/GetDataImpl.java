/*
 * Sends POST requests and decodes their replies in three ways. The instance doRequest with a
 * string body encodes it as UTF-8, passes it through Aes.Encrypt, gzips it with compress and posts
 * it; the reply is undone in reverse with unzip and then Aes.Decrypt. The map variant posts
 * buildInfo's sorted key=value text and reads the reply as plain bytes. Both instance variants get
 * their client from NetworkImpl and use the same two-attempt loop, which treats any non-200 status
 * or exception as a failed attempt. The static doRequest and doRequestWithtime use
 * HttpURLConnection with URL-encoded form bodies and throw on failure.
 */
package cn.obvifen.sdk.common.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;

public class GetDataImpl {
	private Context mContext;

	private GetDataImpl() {

	}

	private static GetDataImpl mInstance;

	/**
	 * The holder class is initialised only on the first getInstance call, so the single instance
	 * is created lazily, and JVM class initialisation makes that creation happen once.
	 */
	private static class GetDataImplHolder {
		private static GetDataImpl instance = new GetDataImpl();
	}

	public static GetDataImpl getInstance(Context ctx) {
		return GetDataImplHolder.instance;
	}

	/**
	 * Returns the decoded UTF-8 reply, or null when the client is null, url or content is blank,
	 * both attempts fail, the wait between attempts is interrupted, or unzip or decryption yields
	 * null.
	 */
	public String doRequest(String url, String content) {

		HttpClient client = NetworkImpl.getHttpClient(mContext);

		if (client == null) {
			return null;
		}

		if (url == null || url.trim().equals("")) {
			return null;
		}

		if (content == null || content.trim().equals("")) {
			return null;
		}

		HttpPost httpPost = new HttpPost(url);

		// The body is binary (ciphertext, then gzip), hence octet-stream.
		httpPost.setHeader("content-type", "application/octet-stream");
		httpPost.setHeader("csd-g", "1");
		httpPost.setHeader("csd-ae", "1");

		try {

			byte[] b = content.getBytes("utf-8");

			// Encryption comes before gzip, and the reply path undoes the steps in the reverse
			// order: unzip first, then Aes.Decrypt.
			byte[] secret = Aes.Encrypt(b);

			b = compress(secret);

			HttpEntity entity = new ByteArrayEntity(b);

			httpPost.setEntity(entity);

		} catch (Exception e) {
			e.printStackTrace();
		}

		HttpResponse response = null;
		int status = -999;
		InputStream res_InputStream = null;

		// at most two attempts, two seconds apart
		int reconnectCount = 0;
		while (true) {

			try {
				// Both an exception and any status other than 200 fall through to the attempt
				// count; only a 200 with its entity stream ends the loop early.
				response = client.execute(httpPost);
				status = response.getStatusLine().getStatusCode();

				if (status == HttpStatus.SC_OK) {
					res_InputStream = response.getEntity().getContent();
					break;
				}
			} catch (Exception e) {
			}

			reconnectCount++;

			// Trace: attempt 1 fails, count becomes 1, sleep 2 s; attempt 2 fails, count becomes
			// 2, exit without a third sleep.
			if (reconnectCount == 2) {
				break;
			}

			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				// An interruption abandons the request at once with null instead of trying again.
				return null;
			}

		}

		if (res_InputStream != null) {

			byte[] res_secret = null;
			byte[] res_content = null;
			String ret_str = null;

			// unzip gives null for a body that fails gzip decoding, so decryption is skipped and
			// null is returned.
			res_secret = unzip(res_InputStream);

			if (res_secret != null) {
				res_content = Aes.Decrypt(res_secret);
			}

			if (res_content != null) {
				try {
					ret_str = new String(res_content, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			return ret_str;
		}

		return null;
	}

	/**
	 * Posts params as a URL-encoded form with 30-second connect and read timeouts and returns the
	 * reply body as one string. Any failure, a non-200 status included, surfaces as a new
	 * Exception whose message embeds the original exception's text.
	 */
	public static String doRequest(String getUrl, Map<String, String> params)
			throws Exception {
		URL url = null;
		HttpURLConnection httpConn = null;
		String ret = "";
		try {
			url = new URL(getUrl);
			httpConn = (HttpURLConnection) url.openConnection();
			httpConn.setConnectTimeout(30000);// 设置连接超时时间
			httpConn.setReadTimeout(30000);// 设置读取超时的时间
			httpConn.setDoInput(true);
			httpConn.setDoOutput(true);
			httpConn.setRequestMethod("POST");// 设置连接方式
			httpConn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			
			// 直接构造请求字符串
			StringBuffer buffer = new StringBuffer();
			Iterator<?> iter = params.entrySet().iterator();
			while (iter.hasNext()) {
				@SuppressWarnings("unchecked")
				Map.Entry<String, String> element = (Map.Entry<String, String>) iter
						.next();	
		
				// Entries with a null key or value are logged and left out of the body.
				if (element.getValue() !=null && element.getKey() !=null) {
				
				// Example: {"a b" = "x&y"} becomes "a+b=x%26y&"; the trailing & is removed after
				// the loop.
				buffer.append(URLEncoder.encode(element.getKey().toString(), "UTF-8")).append("=")
							.append(URLEncoder.encode(element.getValue().toString(), "UTF-8")).append("&");
				
				}else {
					Logger.e("tag", "elenment is null");
				}
	

			}	
				
			// 去除最后一个&
			if (buffer.length() > 0) {
				buffer = buffer.deleteCharAt(buffer.length() - 1);
			}
	
			// getBytes() uses the platform default charset, but URL-encoded text is plain ASCII,
			// so the bytes are the same.
			byte[] b = buffer.toString().getBytes();
			OutputStream os = httpConn.getOutputStream();
			os.write(b);
			os.flush();
			os.close();


			int statusCode = httpConn.getResponseCode();
			if (statusCode == HttpURLConnection.HTTP_OK) {
				InputStream is = httpConn.getInputStream();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "utf-8"));
				String line;
				StringBuffer reBuf = new StringBuffer();
				// readLine strips line terminators, so a body "a\nb" is returned as "ab".
				while ((line = reader.readLine()) != null) {
					reBuf.append(line);
				}
				ret = reBuf.toString();

				reader.close();
				is.close();
			} else {
				throw new Exception("Error occur when try to visit the url:"
						+ url.getPath() + " using HttpURLConnection");
			}
		} catch (Exception ex) {
			throw new Exception(
					"Error occur execute HttpRemoteProxy.performImpl(), the caused by "
							+ ex);
		} finally {
			// Runs on every path, including the rethrow, so the connection is always disconnected.
			if (httpConn != null) {
				httpConn.disconnect();
			}
		}
		return ret;

	}

	/**
	 * Posts buildInfo's text as UTF-8 with no encryption or compression and returns the reply
	 * decoded as UTF-8. The guards, the retry loop and the null results match the string variant.
	 */
	public String doRequest(String url, Map<String, String> params, String key) {

		HttpClient client = NetworkImpl.getHttpClient(mContext);

		if (client == null) {
			return null;
		}

		if (url == null || url.trim().equals("")) {
			return null;
		}

		if (params == null) {
			return null;
		}

		HttpPost httpPost = new HttpPost(url);

		httpPost.setHeader("content-type", "application/octet-stream");

		try {

			byte[] b = buildInfo(params).getBytes("utf-8");

			HttpEntity entity = new ByteArrayEntity(b);

			httpPost.setEntity(entity);

		} catch (Exception e) {
			e.printStackTrace();
		}

		HttpResponse response = null;
		int status = -999;
		InputStream res_InputStream = null;

		// at most two attempts, two seconds apart
		int reconnectCount = 0;
		while (true) {

			try {
				response = client.execute(httpPost);
				status = response.getStatusLine().getStatusCode();

				if (status == HttpStatus.SC_OK) {
					res_InputStream = response.getEntity().getContent();
					break;
				}
			} catch (Exception e) {
			}

			reconnectCount++;

			if (reconnectCount == 2) {
				break;
			}

			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				return null;
			}

		}

		if (res_InputStream != null) {
			byte[] res_content = null;
			String ret_str = null;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				byte[] buf = new byte[1024];
				int len = 0;
				// read returns -1 at end of stream, so the > 0 test stops the loop there.
				while ((len = res_InputStream.read(buf)) > 0) {
					out.write(buf, 0, len);
				}

				res_content = out.toByteArray();

				res_InputStream.close();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (res_content != null) {
				try {
					ret_str = new String(res_content, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			return ret_str;
		}

		return null;
	}

	@SuppressWarnings("unused")
	public String buildInfo(Map<String, String> params) {
		if (null == params) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		Map<String, String> signMap = new HashMap<String, String>();
		Object[] key_arr = params.keySet().toArray();
		Arrays.sort(key_arr);
		int i = 0;
		for (i = 0; i < key_arr.length - 1; i++) {
			sb.append(key_arr[i].toString()).append("=")
					.append(params.get(key_arr[i].toString()));
			sb.append("&");
		}
		sb.append(key_arr[key_arr.length - 1].toString()).append("=")
				.append(params.get(key_arr[key_arr.length - 1].toString()));
		return sb.toString();
	}

	/**
	 * Reads to end of stream and decodes with the platform default charset. Returns null for a
	 * null stream or on any exception. The stream is left open for the caller.
	 */
	public String convertInputStreamToString(InputStream in) {
		try {
			if (in == null) {
				return null;
			}
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len = 0;
			while ((len = in.read(buf)) != -1) {
				output.write(buf, 0, len);
			}
			return new String(output.toByteArray());
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Gzips a whole array in memory through the stream overload below.
	 */
	public static byte[] compress(byte[] data) throws Exception {
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// 压缩
		compress(bais, baos);
		byte[] output = baos.toByteArray();
		baos.flush();
		baos.close();
		bais.close();
		return output;
	}

	public static void compress(InputStream is, OutputStream os)
			throws Exception {

		GZIPOutputStream gos = new GZIPOutputStream(os);

		int count;
		byte data[] = new byte[1024];
		// 读取压缩的数据
		while ((count = is.read(data, 0, 1024)) != -1) {
			gos.write(data, 0, count);
		}
		// finish writes the gzip trailer; close then also closes the supplied os.
		gos.finish();
		gos.close();
	}

	/**
	 * GZIP 解压
	 */
	public static byte[] unzip(InputStream in) {

		// Returns null for a null stream or on any IOException, such as a body that is not gzip
		// data. Closing gin also closes in. out.toByteArray stays valid after close.
		try {
			if (in == null) {
				return null;
			}

			GZIPInputStream gin = new GZIPInputStream(in);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len = 0;
			while ((len = gin.read(buf)) > 0) {
				out.write(buf, 0, len);
			}

			gin.close();
			out.close();
			return out.toByteArray();
		} catch (IOException e) {
			Logger.print_red("unzip_error", e.getLocalizedMessage());
			return null;
		}

	}

	/**
	 * 发送post请求
	 * 
	 * @param getUrl
	 * @param params
	 * @param timeout 超时秒数
	 * @return
	 * @throws Exception
	 */

	public static String doRequestWithtime(String getUrl,
			Map<String, String> params, int timeout) throws Exception {
		// Works the same way as the static doRequest, except that timeout is given in seconds for
		// both connect and read: 15 gives 15000 ms each.
		URL url = null;
		HttpURLConnection httpConn = null;
		String ret = "";
		try {
			url = new URL(getUrl);
			httpConn = (HttpURLConnection) url.openConnection();
			httpConn.setConnectTimeout(timeout * 1000);// 设置连接超时时间
			httpConn.setReadTimeout(timeout * 1000);// 设置读取超时的时间
			httpConn.setDoInput(true);
			httpConn.setDoOutput(true);
			httpConn.setRequestMethod("POST");// 设置连接方式
			httpConn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			
			// 直接构造请求字符串
			StringBuffer buffer = new StringBuffer();
			Iterator<?> iter = params.entrySet().iterator();
			while (iter.hasNext()) {
				@SuppressWarnings("unchecked")
				Map.Entry<String, String> element = (Map.Entry<String, String>) iter
						.next();	
		
				if (element.getValue() !=null && element.getKey() !=null) {
				
				buffer.append(URLEncoder.encode(element.getKey().toString(), "UTF-8")).append("=")
							.append(URLEncoder.encode(element.getValue().toString(), "UTF-8")).append("&");
				
				}else {
					Logger.e("tag", "elenment is null");
				}
	

			}	
				
			// 去除最后一个&
			if (buffer.length() > 0) {
				buffer = buffer.deleteCharAt(buffer.length() - 1);
			}
	
			byte[] b = buffer.toString().getBytes();
			OutputStream os = httpConn.getOutputStream();
			os.write(b);
			os.flush();
			os.close();


			int statusCode = httpConn.getResponseCode();
			if (statusCode == HttpURLConnection.HTTP_OK) {
				InputStream is = httpConn.getInputStream();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "utf-8"));
				String line;
				StringBuffer reBuf = new StringBuffer();
				while ((line = reader.readLine()) != null) {
					reBuf.append(line);
				}
				ret = reBuf.toString();

				reader.close();
				is.close();
			} else {
				throw new Exception("Error occur when try to visit the url:"
						+ url.getPath() + " using HttpURLConnection");
			}
		} catch (Exception ex) {
			throw new Exception(
					"Error occur execute HttpRemoteProxy.performImpl(), the caused by "
							+ ex);
		} finally {
			if (httpConn != null) {
				httpConn.disconnect();
			}
		}
		return ret;

	}
}
