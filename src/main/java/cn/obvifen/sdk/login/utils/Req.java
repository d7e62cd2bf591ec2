/*
 * Sends the login and payment requests and turns the replies into results. Each do-method gets a
 * JSON body from RequestJsonFactory or PayRequestJsonFactory, posts its text with
 * GetDataImpl.doRequest to a URL from RequestURL.RID, and then either parses the reply with
 * JsonUtil or returns it raw. The login-side methods use getUrl and return null when no reply
 * comes back. The payment methods use getPayUrl, pass the reply to JsonUtil.parseJSonObject with
 * Session.class, and return the string; doYysCharge instead builds a YysChargeResult. The context
 * lives in a public static field that the lazily built singleton and both factories read. URLGet
 * is a separate plain GET that returns the body as lines.
 */
package cn.obvifen.sdk.login.utils;

import android.content.Context;

import cn.obvifen.sdk.common.utils.GetDataImpl;
import cn.obvifen.sdk.common.utils.JsonUtil;
import cn.obvifen.sdk.common.utils.Logger;
import cn.obvifen.sdk.common.utils.NetworkImpl;
import cn.obvifen.sdk.config.RequestURL;
import cn.obvifen.sdk.entity.Result;
import cn.obvifen.sdk.entity.Session;
import cn.obvifen.sdk.logresult.GeneratedAccountResult;
import cn.obvifen.sdk.logresult.LoginVerifyResult;
import cn.obvifen.sdk.logresult.OneKeyGameResult;
import cn.obvifen.sdk.logresult.UserLoginResult;
import cn.obvifen.sdk.pay.entity.Charge;
import cn.obvifen.sdk.pay.entity.ChargeStyle;
import cn.obvifen.sdk.pay.entity.Pay;
import cn.obvifen.sdk.pay.entity.TelecomPay;
import cn.obvifen.sdk.pay.entity.YysChargeResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;
import org.json.JSONObject;

public class Req {
	/**
	 * Public and static, so the value it holds when ReqHolder is first loaded is the one the
	 * singleton is built with. Every request method passes it on to the factories and to
	 * GetDataImpl.
	 */
	public static Context context = null;
	private Req(Context c) { 
		context = c; 
	}
	
	private static class ReqHolder{
		/**
		 * Created once, the first time getInstance touches the holder.
		 */
		private static Req instance = new Req(context);
	}
	
	/** 
	 * 返回Req单例 
	 */ 
	public static Req getInstance(Context c) {
		return ReqHolder.instance;
	}
	
	/**
	 * 发送校验游戏身份信息的HTTP请求
	 * @return
	 */
	public Result doValidUser() {
		//获取请求json
		JSONObject json = RequestJsonFactory.getInstance(context).getValidUserRequestJSON();
		Logger.print_red("Request_Jason", json.toString());
		
		//向服务器发送请求获取响应json
		String reqUrl = RequestURL.RID.VALID_USER.getUrl();
		Logger.print_red("Request_Url", reqUrl);
		String rsp = GetDataImpl.getInstance(context).doRequest(reqUrl, json.toString());
		
		// A null reply from doRequest ends the call with null instead of a parsed Result, so
		// callers must check for null before reading fields.
		if(rsp == null) {
			return null;
		}
		Logger.print_red("Response_Jason_String", rsp);
		
		// 解析字符串get result return;
		return (Result) JsonUtil.parseJSonObjectNotShortName(Result.class, rsp);
	}
	
	/**
	 * 发送用户登陆HTTP请求
	 * @param username	用户名
	 * @param password	密码
	 * @param login_type	登陆方式
	 * @param vcode
	 */
	public UserLoginResult doUserLogin(String username, String password, int login_type, String vcode) {
		//获取登陆请求Json
		JSONObject json = RequestJsonFactory.getInstance(context)
				.getLoginRequestJSON(username, password, login_type, vcode);
		
		//向服务器发送请求获取响应Json
		String reqUrl = RequestURL.RID.USER_LOGIN.getUrl();
		Logger.print_red("doUserLogin() - Request_Url", reqUrl);
		// The body nests username, password, login type and the optional code under "UserLogin"
		// next to the device data.
		String rsp = GetDataImpl.getInstance(context).doRequest(reqUrl, json.toString());
		if(rsp == null) {
			return null;
		}
		Logger.print_red("doUserLogin() - Response_Jason_String", rsp);
		
		//解析字符串get result return;
		return (UserLoginResult) JsonUtil.parseJSonObjectNotShortName(UserLoginResult.class, rsp);
	}
	
	/**
	 * 获取一键注册账号信息HTTP请求
	 * @return
	 */
	public GeneratedAccountResult doGeneratedAccount() {
		//获取一键注册请求Json
		JSONObject json = RequestJsonFactory.getInstance(context).getGeneratedAccountRequestJSON();
		Logger.print_red("doGeneratedAccount() - Request_Jason", json.toString());
		
		//向服务器发送请求获取响应Json
		String reqUrl = RequestURL.RID.GET_GENERATED_ACCOUNT.getUrl();
		Logger.print_red("doGeneratedAccount() - Request_Url", reqUrl);
		String rsp = GetDataImpl.getInstance(context).doRequest(reqUrl, json.toString());
		// Like the other login calls, a missing reply gives null rather than an empty result.
		if(rsp == null) {
			return null;
		}
		Logger.print_red("doGeneratedAccount() - Response_Jason_String", rsp);
		
		//解析字符串get result return;
		return (GeneratedAccountResult) JsonUtil.parseJSonObjectNotShortName(GeneratedAccountResult.class, rsp);
	}
	
	/**
	 * 一键游戏接口HTTP请求
	 * @return
	 */
	public OneKeyGameResult doOneKeyGame() {
		//获取一键游戏HTTP请求Json
		JSONObject json = RequestJsonFactory.getInstance(context).getOneKeyGameRequestJSON();
		Logger.print_red("doOneKeyGame() - Request_Jason", json.toString());
		
		// 向服务器发送请求获取响应json
		String reqUrl = RequestURL.RID.ONE_KEY_GAME.getUrl();
		Logger.print_red("doOneKeyGame() - Request_Url", reqUrl);
		// Unlike the other login calls, this body also carries the DevExt object.
		String rsp = GetDataImpl.getInstance(context).doRequest(reqUrl,
				json.toString());
		if (rsp == null) {
			return null;
		}
		Logger.print_red("doOneKeyGame() - Response_Jason_String", rsp);

		//解析字符串get result return;
		return (OneKeyGameResult) JsonUtil.parseJSonObjectNotShortName(
				OneKeyGameResult.class, rsp);
	}
	

	/**
	 * Posts the device data and the current session to the verification-code URL and parses the
	 * reply as a LoginVerifyResult. It logs nothing, and it returns null when no reply arrives.
	 */
	public LoginVerifyResult doGetAccountVerify() {
		//get request json
		JSONObject json = RequestJsonFactory.getInstance(context).getAccountVerifyJSON();
		
		//get response json string
		String reqUrl = RequestURL.RID.GET_ACCOUNT_VERIFY_CODE.getUrl();
		String rsp = GetDataImpl.getInstance(context).doRequest(reqUrl, json.toString());
		if (rsp == null) {
			return null;
		}
		
		//parse json string to obj
		return (LoginVerifyResult) JsonUtil.parseJSonObjectNotShortName(
				LoginVerifyResult.class, rsp);
	}
	

	public String doPaymentList(ChargeStyle chargeStyle) {
		JSONObject json = PayRequestJsonFactory.getInstance(context)
				.getPaylistRequestJSON(chargeStyle);
		String reqUrl = RequestURL.RID.GET_PAYLIST.getPayUrl();
		String rsp = GetDataImpl.getInstance(context).doRequest(reqUrl,
				json.toString());
		// The value from parseJSonObject is dropped; the method's result is the raw reply string,
		// which is not checked for null here.
		JsonUtil.parseJSonObject(Session.class, rsp);
		return rsp;
	}

	/**
	 * 请求支付信息
	 * 
	 * @return
	 */
	public String doCharge(Pay pay) {
		// 请求支付信息
		JSONObject json = PayRequestJsonFactory.getInstance(context).getChargeRequestJSON(pay);
		// doCharge, doChargeCard and doYysCharge all post to the same GET_CHARGE payment URL; only
		// the body differs.
		String reqUrl = RequestURL.RID.GET_CHARGE.getPayUrl();
		String rsp = GetDataImpl.getInstance(context).doRequest(reqUrl,
				json.toString());
		JsonUtil.parseJSonObject(Session.class, rsp);
		return rsp;
	}

	/**
	 * 请求充值卡支付信息
	 * @param pay
	 * @param charge
	 * @return
	 */
	public String doChargeCard(Pay pay, Charge charge) {
		JSONObject json = PayRequestJsonFactory.getInstance(context)
				.getChargeCardRequestJSON(pay, charge);
		String reqUrl = RequestURL.RID.GET_CHARGE.getPayUrl();

		String rsp = GetDataImpl.getInstance(context).doRequest(reqUrl,
				json.toString());

		// As in doCharge, the caller receives the unparsed reply.
		JsonUtil.parseJSonObject(Session.class, rsp);
		return rsp;
	}

	/**
	 * 请求运营商支付信息
	 * 
	 * @param pay
	 * @param telecomPay
	 * @return
	 */
	public YysChargeResult doYysCharge(Pay pay, TelecomPay telecomPay) {
		JSONObject json = PayRequestJsonFactory.getInstance(context).getYysChargeRequestJSON(pay, telecomPay);
		Logger.print_red("doYysCharge() Request Jason -" + json.toString());

		String reqUrl = RequestURL.RID.GET_CHARGE.getPayUrl();

		Logger.print_red("doYysCharge() Request_Url - " + reqUrl);

		String rsp = GetDataImpl.getInstance(context).doRequest(reqUrl,
				json.toString());

		JsonUtil.parseJSonObject(Session.class, rsp);
		// An empty string is handled like a missing reply and gives null.
		if (rsp == null || "".equals(rsp))
			return null;
		Logger.print_red("doYysCharge() Response Jason -" + rsp);

		JSONObject rspJson = null;
		try {
			// A reply that is not valid JSON is caught below and also gives null. So null covers a
			// missing, an empty and a malformed reply alike.
			rspJson = new JSONObject(rsp);
			if (rspJson == null)
				return null;

			YysChargeResult rt = new YysChargeResult();

			rt.parseJson(rspJson);

			return rt;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}
	

	
	private class MyTrustManager implements X509TrustManager{
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            defaultTrustManager().checkClientTrusted(chain, authType);
        }

        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            defaultTrustManager().checkServerTrusted(chain, authType);
        }
        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }

        // 使用系统默认的证书校验
        private X509TrustManager defaultTrustManager() throws CertificateException {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);
                for (TrustManager manager : factory.getTrustManagers()) {
                    if (manager instanceof X509TrustManager) {
                        return (X509TrustManager) manager;
                    }
                }
            } catch (GeneralSecurityException e) {
                throw new CertificateException(e);
            }
            throw new CertificateException("No default X509TrustManager");
        }
    }
	
	private class MyHostnameVerifier implements HostnameVerifier{
        public boolean verify(String hostname, SSLSession session) {
            
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        } 
	}

	/**
	 * A plain GET using the client from NetworkImpl. It returns null for a null or empty path, a
	 * null client, any protocol or I/O failure, or a status other than 200; otherwise it returns
	 * the body split into lines.
	 */
	public List<String> URLGet(String path) {
		if(path==null|| path.length()==0){
			return null;
		}
		List<String> result = new ArrayList<String>();
		HttpClient httpClient = NetworkImpl.getHttpClient(context);
		if (httpClient==null)
			return null;
		HttpGet httpGet = new HttpGet(path);
		HttpResponse response = null;
		try {
			response = httpClient.execute(httpGet);
		} catch (ClientProtocolException e1) {
			return null;
		} catch (IOException e1 ) {
			return null;
		}
		int status = response.getStatusLine().getStatusCode();
		if (status == HttpStatus.SC_OK) {
            BufferedReader in;
			try {
				in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				String line = in.readLine();
				Logger.print_red("----lx----"+line);
                while (line != null) {
                    result.add(line);
                    line = in.readLine();
                    Logger.print_red("----lx----"+line);
                }
                in.close();
			} catch (IOException e) {
				// A read error drops the lines already collected and returns null rather than a
				// partial list.
				return null;
			}

        }else{
      	  return null;
        }
		return result;
	}
}
