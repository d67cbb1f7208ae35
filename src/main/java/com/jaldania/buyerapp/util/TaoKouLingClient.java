/*
 * Sends blocking HTTP POST requests and returns each response body as one string, with its lines
 * joined and no separators. decodeViaApi passes tkl in the query string of a configurable service
 * URL. decodeViaWebsite sends tkl as a form field in the request body. postToUrl posts to any
 * given URL. On an IOException, each returns whatever text was read so far followed by
 * "PARS_ERROR". Because they block on network I/O, Android forbids calling them on the main
 * thread.
 */
package com.jaldania.buyerapp.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class TaoKouLingClient {

    /**
     * The service host comes from the buyerapp.taokoulingApi system property or the default shown.
     */
    public static String decodeViaApi(String tkl) {
        StringBuilder sb = new StringBuilder();
        HttpURLConnection httpConn = null;
        BufferedReader br = null;
        OutputStreamWriter ows = null;
        try {
            String params = "username=USERNAME&password=PASSWORD&text=" + tkl;
            URL url = new URL(System.getProperty("buyerapp.taokoulingApi", "https://api.taokouling.com") + "/tkl/tkljm?apikey=YOUR_API_KEY&tkl="
                    + URLEncoder.encode(String.valueOf(tkl), "utf-8"));
            httpConn = (HttpURLConnection) url.openConnection();
            // A connect or read timeout raises an IOException and so takes the PARS_ERROR path.
            httpConn.setConnectTimeout(5 * 1000);
            httpConn.setReadTimeout(10 * 1000);
            httpConn.setUseCaches(false);
            httpConn.setDoInput(true);
            // setDoOutput(true) is required before getOutputStream can be called.
            httpConn.setDoOutput(true);
            httpConn.setRequestMethod("POST");
            httpConn.setRequestProperty("Accept", "application/json, text/javascript, */*; q=0.01");
            httpConn.setRequestProperty("Accept-Language", "zh-CN,zh;q=0.8");
            httpConn.setRequestProperty("Connection", "keep-alive");
            httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            httpConn.connect();
            ows = new OutputStreamWriter(httpConn.getOutputStream(), "utf-8");
            ows.flush();
            // getInputStream throws an IOException for HTTP status 400 and above, so server error
            // replies also end as PARS_ERROR.
            br = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), "utf-8"));
            String temp;
            // readLine drops line terminators, so a multi-line body comes back as one concatenated
            // line.
            while ((temp = br.readLine()) != null) {
                sb.append(temp);
            }
            String jsonStr = sb.toString();
            return jsonStr;
        } catch (IOException e) {
            LogUtil.logInfo("解析淘口令失败： " + tkl, e);
            sb.append("PARS_ERROR");
        } finally {
            try {
                if (ows != null) ows.close();
                if (br != null) br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // This line is reached only after the catch has run, because the try block returns on
        // success.
        return sb.toString();
    }

    /**
     * Sends tkl as the URL-encoded "text" form field to the site path, whose host can be
     * overridden with the buyerapp.taokoulingSite system property.
     */
    public static String decodeViaWebsite(String tkl) {
        StringBuilder sb = new StringBuilder();
        HttpURLConnection httpConn = null;
        BufferedReader br = null;
        OutputStreamWriter ows = null;
        try {
            String params = "text=" + URLEncoder.encode(String.valueOf(tkl), "utf-8");
            URL url = new URL(System.getProperty("buyerapp.taokoulingSite", "http://www.taokouling.com") + "/index/taobao_tkljm");
            httpConn = (HttpURLConnection) url.openConnection();
            httpConn.setConnectTimeout(5 * 1000);
            httpConn.setReadTimeout(10 * 1000);
            httpConn.setUseCaches(false);
            httpConn.setDoInput(true);
            httpConn.setDoOutput(true);
            httpConn.setRequestMethod("POST");
            httpConn.setRequestProperty("Accept", "application/json, text/javascript, */*; q=0.01");
            httpConn.setRequestProperty("Accept-Language", "zh-CN,zh;q=0.8");
            httpConn.setRequestProperty("Connection", "keep-alive");
            httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Marks the request as an XMLHttpRequest-style call, alongside the JSON Accept header.
            httpConn.setRequestProperty("X-Requested-With", "XMLHttpRequest");
            httpConn.connect();
            ows = new OutputStreamWriter(httpConn.getOutputStream(), "utf-8");
            // The form body is written and flushed before the response is read, which is what
            // sends it to the server.
            ows.write(params);
            ows.flush();
            br = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), "utf-8"));
            String temp;
            while ((temp = br.readLine()) != null) {
                sb.append(temp);
            }
            String jsonStr = sb.toString();
            return jsonStr;
        } catch (IOException e) {
            LogUtil.logInfo("解析淘口令失败： " + tkl, e);
            sb.append("PARS_ERROR");
        } finally {
            try {
                if (ows != null) ows.close();
                if (br != null) br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
    // 以空请求体 POST 到指定地址，返回响应文本，失败时返回 PARS_ERROR
    public static String postToUrl(String uri) {
        StringBuilder sb = new StringBuilder();
        HttpURLConnection httpConn = null;
        BufferedReader br = null;
        OutputStreamWriter ows = null;
        try {
            // A malformed uri raises MalformedURLException, which is an IOException, so it also
            // returns PARS_ERROR.
            URL url = new URL(uri);
            httpConn = (HttpURLConnection) url.openConnection();
            httpConn.setConnectTimeout(5 * 1000);
            httpConn.setReadTimeout(10 * 1000);
            httpConn.setUseCaches(false);
            httpConn.setDoInput(true);
            httpConn.setDoOutput(true);
            httpConn.setRequestMethod("POST");
            httpConn.setRequestProperty("Accept", "application/json, text/javascript, */*; q=0.01");
            httpConn.setRequestProperty("Accept-Language", "zh-CN,zh;q=0.8");
            httpConn.setRequestProperty("Connection", "keep-alive");
            httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            httpConn.connect();
            ows = new OutputStreamWriter(httpConn.getOutputStream(), "utf-8");
            ows.flush();
            br = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), "utf-8"));
            String temp;
            while ((temp = br.readLine()) != null) {
                sb.append(temp);
            }
            String jsonStr = sb.toString();
            return jsonStr;
        } catch (IOException e) {
            // Unlike the two decode methods, this failure is not logged.
            sb.append("PARS_ERROR");
        } finally {
            try {
                if (ows != null) ows.close();
                if (br != null) br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
}
