package com.draderel.subwaysurf;

import android.text.TextUtils;
import android.util.Log;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class BuyConfig {
	public static Dictionary<String, Integer> inAppData = null;
	public static final String inAppTier1 = "com.draderel.subwaysurfers.coinstier1";
	public static final String inAppTier2 = "com.draderel.subwaysurfers.coinstier2";
	public static final String inAppTier3 = "com.draderel.subwaysurfers.coinstier3";
	public static final String inAppTier4 = "com.draderel.subwaysurfers.coinstier4";
	public static final String inAppTier5 = "com.draderel.subwaysurfers.keystier1";
	public static final String inAppTier6 = "com.draderel.subwaysurfers.keystier2";
	public static final String inAppTier7 = "com.draderel.subwaysurfers.keystier3";
	public static final String inAppTier8 = "com.draderel.subwaysurfers.keystier4";
	public static final String inAppTier9 = "com.draderel.subwaysurfers.hoverboard10";
	public static final String inAppTier10 = "com.draderel.subwaysurfers.hoverboard125";
	public static final String inAppTier11 = "com.killo.subwaysurfers.ActivateGame";
	public static final String inAppDoubleCoins = "com.draderel.subwaysurfers.doublecoins";
	public static final String inRevive = "com.killo.subwaysurfers.Revive";
	public static final String inAppTier1Discount = "com.draderel.subwaysurfers.coinstier1discount";
	public static final String inAppTier2Discount = "com.draderel.subwaysurfers.coinstier2discount";
	public static final String inAppTier3Discount = "com.draderel.subwaysurfers.coinstier3discount";
	public static final String inAppTier4Discount = "com.draderel.subwaysurfers.coinstier4discount";
	public static final String inAppTier5Discount = "com.draderel.subwaysurfers.keystier1discount";
	public static final String inAppTier6Discount = "com.draderel.subwaysurfers.keystier2discount";
	public static final String inAppTier7Discount = "com.draderel.subwaysurfers.keystier3discount";
	public static final String inAppTier8Discount = "com.draderel.subwaysurfers.keystier4discount";
	public static final String inAppDoubleCoinsDiscount = "com.draderel.subwaysurfers.doublecoinsdiscount";
	public static void AddAppAdd() {
		inAppData = new Hashtable<String, Integer>();
		inAppData.put(inAppTier1, 200);
		inAppData.put(inAppTier2, 800);
		inAppData.put(inAppTier3, 1800);
		inAppData.put(inAppTier4, 10000);
		inAppData.put(inAppTier5, 200);
		inAppData.put(inAppTier6, 800);
		inAppData.put(inAppTier7, 1800);
		inAppData.put(inAppTier8, 10000);
		inAppData.put(inAppTier9, 200);
		inAppData.put(inAppTier10, 1000);
		inAppData.put(inAppTier11, 400);
		inAppData.put(inAppDoubleCoins, 2000);
		inAppData.put(inRevive, 200);
		inAppData.put(inAppTier1Discount, 200);
		inAppData.put(inAppTier2Discount, 800);
		inAppData.put(inAppTier3Discount, 1800);
		inAppData.put(inAppTier4Discount, 2000);
		inAppData.put(inAppTier5Discount, 200);
		inAppData.put(inAppTier6Discount, 800);
		inAppData.put(inAppTier7Discount, 1800);
		inAppData.put(inAppTier8Discount, 10000);
		inAppData.put(inAppDoubleCoinsDiscount, 20000);
	}
	
	//百度相关
	public static String getExorderno(String appid,String CurrentTime){
		return (new StringBuilder()).append(appid).append(CurrentTime).toString();
	}
			
	private static String BaiduAppQueryUrl = "http://gameopen.baidu.com/index.php"; 
			
	
	public static void RequestAppQuery(final RRAndroidPluginActivity.HttpCallback cb, final String transdata, final String sign){
		new Thread(
				new Runnable() {
						
				public void run() {
					HttpPost httppost = new HttpPost(BaiduAppQueryUrl);
					List<NameValuePair> parms = new ArrayList<NameValuePair>();
					parms.add(new BasicNameValuePair("r","FromIapppayToUserAction"));
					parms.add(new BasicNameValuePair("transdata",transdata));
					parms.add(new BasicNameValuePair("sign",sign));
							
					try {
						httppost.setEntity(new UrlEncodedFormEntity(parms , "UTF-8"));
						DefaultHttpClient httpclient = new DefaultHttpClient();
						HttpResponse httpresponse = httpclient.execute(httppost);
						if(null==httpresponse){
							if(cb!=null){
								cb.onFail();	
							}
						}else{
							HttpEntity httpentity = httpresponse.getEntity();
							String rs = EntityUtils.toString(httpentity);
							if(cb!=null){
								if(TextUtils.isEmpty(rs))
								{
									Log.e("baidu"," RequestAppQuery error");
									cb.onFail();
								}else
									cb.onSuccess(rs);
										
							}
						}
					} catch(Exception e){
						e.printStackTrace();
					}
				}
			}).start();

	}

	public static void RequestHTTPPost(final RRAndroidPluginActivity.HttpCallback cb, 
			final String Url, final List<NameValuePair> parms){
		new Thread(
				new Runnable() {
						
				public void run() {
					HttpPost httppost = new HttpPost(Url);
					
					try {
						httppost.setEntity(new UrlEncodedFormEntity(parms , "UTF-8"));
						DefaultHttpClient httpclient = new DefaultHttpClient();
						HttpResponse httpresponse = httpclient.execute(httppost);
						if(null==httpresponse){
							if(cb!=null){
								cb.onFail();	
							}
						}else{
							HttpEntity httpentity = httpresponse.getEntity();
							String rs = EntityUtils.toString(httpentity);
							if(cb!=null){
								if(TextUtils.isEmpty(rs))
								{
									Log.e("baidu"," RequestHTTPPost error");
									cb.onFail();
								}else
									cb.onSuccess(rs);
										
							}
						}
					} catch(Exception e){
						e.printStackTrace();
					}
				}
			}).start();

	}

	public static String MD5(String s) {
        MessageDigest digest;
        try {
            // Create MD5 Hash
            digest = java.security.MessageDigest
                    .getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
            
        char[] charArray= s.toCharArray();
        byte[] byteArray= new byte[charArray.length];
        for(int i=0;i<charArray.length;i++){
        	byteArray[i]= (byte) charArray[i];
        }
        byte[] md5Bytes = digest.digest(byteArray);
            
        StringBuffer hexValue = new StringBuffer();
        for (int i = 0; i < md5Bytes.length; i++) {
            int val = ((int) md5Bytes[i]) & 0xff;
            if (val < 16) {
                hexValue.append("0");
            }
            hexValue.append(Integer.toHexString(val));
        }           
        return hexValue.toString();
    }
	
	public static boolean isLegalSign(String SignValue,String ResultInfo,String AppKey){
		String szSign = (new StringBuilder()).append(ResultInfo).append(AppKey).toString();
		szSign = MD5(szSign);
		if(szSign.equals(SignValue)){
			return true;
		}else
			return false;
	}
	
	public static int ResultQuery(String ResultInfo)
	{
		if (ResultInfo.contains("result"))
		{
			try
			{
				int i = ResultInfo.indexOf("result");
				int j = i + "result".length() + 2;
				int k = j + 1;
				String s = ResultInfo.substring(j, k);
				return Integer.parseInt(s);
			}
			catch (Exception e)
			{
				
			}
		}
		
		return -1;
	}
	//百度相关	
}
