/*
 * Parses the server's reply envelope, a JSON object with error, message, isModel, code and data,
 * and reacts to it on screen. It shows a non-cancelable dialog when isModel is true, a toast when
 * error is true, and logs out to the login screen when code is "1101". parseObject, parseArray and
 * parseSuccess differ mainly in what they return. A malformed body or a missing envelope key makes
 * them return null or false before any reaction. The latest dialog is kept in a static weak
 * reference, so dismissDialog can close it from anywhere.
 */
package com.jaldania.buyerapp.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.jaldania.buyerapp.TApplication;
import com.jaldania.buyerapp.activity.main.My_LoginActivity;
import com.jaldania.buyerapp.widget.dialogs.dialog.ConfirmDialogBuilder;
import com.jaldania.buyerapp.widget.dialogs.dialog.DialogClickListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * 请求成功返回数据，解析上层封装的JSON对象
 */
public class ResponseParser
{

	// 接口JSON数据
	private String json;

	// 当前上下文对象
	private Context context;

	/**
	 * The context shows the toast and dialog, reads preferences and starts the login screen, so
	 * the parse methods are meant to run on the main thread.
	 */
	public ResponseParser(Context context, String json)
	{

		this.context = context;
		this.json = json;

	}

    /**
     * 对象型数据
     *
     * @return 解析成功返回JSONObject对象，解析失败或error为true返回null
     */
    public JSONObject parseObject()
    {

        JSONObject object = null;
        try
        {

            JSONObject jObj = new JSONObject(json);
            // All four envelope keys are read before any branch, so a missing key throws into the
            // catch and returns null with no dialog, toast or logout.
            boolean error = jObj.getBoolean("error");
            final String message = jObj.getString("message");
            boolean isModel = jObj.getBoolean("isModel");
            String code = jObj.getString("code");

            if (!error)
            {
                // data is read as text and parsed again. When error is false but data is absent or
                // not an object, the exception also skips the dialog, toast and logout below.
                String data = jObj.getString("data");
                object = new JSONObject(data);
            }

            if (isModel)
            {
                Dialog dialog = new ConfirmDialogBuilder(context).setCancelable(false).setMessage(message).setPositiveButton("我知道了", new DialogClickListener()
                {

                    @Override
                    public void onClick(View view)
                    {
                    }
                }).create();
                dialog.show();
                // Each new dialog replaces errorDialog, so only the most recent one can be closed
                // through dismissDialog.
                errorDialog = new WeakReference<Dialog>(dialog);
            }

            if (error)
            {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }

            // The code check does not depend on error, so a "1101" reply logs out even when data
            // was returned.
            if (code.equals("1101"))
            {
                logout();
            }

        }
        catch (Exception e)
        {
            object = null;
        }

        return object;
    }

    /**
     * 集合型数据
     * @return 解析成功返回JSONArray对象，解析失败或error为true返回null
     */
    public JSONArray parseArray()
    {

        JSONArray array = null;

        try
        {

            JSONObject jObj = new JSONObject(json);
            boolean error = jObj.getBoolean("error");
            String message = jObj.getString("message");
            boolean isModel = jObj.getBoolean("isModel");
            String code = jObj.getString("code");

            if (!error)
            {
                // getJSONArray needs data to be a JSON array; an object or string there throws and
                // yields null.
                array = jObj.getJSONArray("data");
            }

            if (isModel)
            {
                Dialog dialog = new ConfirmDialogBuilder(context).setCancelable(false).setMessage(message).setPositiveButton("我知道了", new DialogClickListener()
                {

                    @Override
                    public void onClick(View view)
                    {
                    }
                }).create();
                dialog.show();
                errorDialog = new WeakReference<Dialog>(dialog);
            }

            if (error)
            {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }

            if (code.equals("1101"))
            {
                logout();
            }

        }
        catch (Exception e)
        {
            array = null;
        }
        return array;
    }

    /**
     * Static, so it outlives any one parser; as a WeakReference, it does not keep the dialog or
     * its context alive.
     */
    private static WeakReference<Dialog> errorDialog = null;

    /**
     * 结果型数据
     * @return 解析成功且error为false返回true，否则返回false
     */
    public boolean parseSuccess()
	{

		boolean b = false;
        try
        {

            JSONObject jObj = new JSONObject(json);
            boolean error = jObj.getBoolean("error");
            String message = jObj.getString("message");
            boolean isModel = jObj.getBoolean("isModel");
            String code = jObj.getString("code");

            if (isModel)
            {
                Dialog dialog = new ConfirmDialogBuilder(context).setCancelable(false).setMessage(message).setPositiveButton("我知道了", new DialogClickListener()
                {

                    @Override
                    public void onClick(View view)
                    {
                    }
                }).create();
                dialog.show();
                errorDialog = new WeakReference<Dialog>(dialog);
            }

            if (error)
            {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }

            if (code.equals("1101"))
            {
                logout();
            }

            // data is never read here, so any reply with error false counts as success.
            if (!error)
            {
                b = true;
            }
        }
        catch (Exception e)
        {

            // Unlike the other parse methods, failures are logged; String.valueOf turns a null
            // exception message into "null".
            Log.e("异常：", String.valueOf(e.getMessage()));

        }
		return b;

	}

    /** 退出当前用户，重新登录 */
	private void logout()
	{

        // Clears the saved credentials first, then the current user id and stored ids, then calls
        // removeAll before opening the login screen. logined is set to false last.
        SharedPreferences preferences = context.getSharedPreferences("JALDANIA", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("username");
        editor.remove("password");
        editor.commit();

        TApplication.currentUser.setUser_ID("");
		TApplication.instance.getPreferencesUtil().putString("app_user_id", null);
		TApplication.instance.getPreferencesUtil().putString("yd_user_id", null);
		TApplication.instance.removeAll();
		Intent intent = new Intent(context, My_LoginActivity.class);
		context.startActivity(intent);
		TApplication.logined = false;
    }

    /**
     * 从返回接口中获取提示信息，默认为空字符串
     *
     * @param response 请求返回JSON字符串
     * @return 提示信息
     */
    public static String getMessage(String response)
    {

        // A parse failure or a missing "message" key leaves the "" default, so callers never get
        // null.
        String str = "";
        try
        {
            JSONObject jObj = new JSONObject(response);
            String message = jObj.getString("message");
            str = str + message;

        }
        catch (Exception e)
        {
        }
        return str;
    }

    /**
     * 关闭对话框
     */
    public static void dismissDialog()
    {
        // Checks both the static reference and the referenced dialog, and acts only if the latest
        // dialog is still showing.
        Dialog dialog = errorDialog == null ? null : errorDialog.get();
        if (dialog != null && dialog.isShowing())
        {
            dialog.dismiss();
        }
    }

}
