/*
 * Starts the system share flow with ACTION_SEND intents for plain text or for an image URI taken
 * from a ScreenBean. When startActivity throws, the error goes to the ShareListener with code -500
 * and a Throwable carrying only the message.
 */
package com.dorritro.lib.core.tools

import android.app.Activity
import android.content.Intent
import android.util.Log
import com.dorritro.lib.core.bean.tools.ScreenBean
import com.dorritro.lib.core.tools.listener.ShareListener

object ShareTool {
    fun shareQrSystem(str: String, activity: Activity, listener: ShareListener){
        try{
            val shareIntent = Intent()
            shareIntent.action = Intent.ACTION_SEND
            shareIntent.putExtra(Intent.EXTRA_TEXT, str)
            shareIntent.type = "text/plain"
            // No chooser is used here, so the system resolves the intent directly; if no app can
            // handle it, startActivity throws and onError is called.
            activity.startActivity(shareIntent)
        }catch (e: Exception){
            Log.e("123", "share error:${e.message}")
            listener.onError(-500, Throwable(e.message))
        }
    }

    fun shareImgSystem(screen: ScreenBean, activity: Activity, listener: ShareListener){
        try{
            val intent = Intent()
            intent.action = Intent.ACTION_SEND //设置分享行为
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra(Intent.EXTRA_STREAM, screen.fileUri)
            intent.type = "image/*" //设置分享内容的类型
             activity.startActivity(intent)
        }catch (e: Exception){
            Log.e("123", "share error:${e.message}")
            listener.onError(-500, Throwable(e.message))
        }
    }
    private fun shareApi(activity: Activity, bean: ScreenBean) {
        // Unlike the public methods, a missing URI is caught before sending and shown as a toast
        // instead of reaching a listener.
        if (bean.fileUri != null) {
            val shareIntent = Intent()
            shareIntent.action = Intent.ACTION_SEND
            shareIntent.type = "image/*"
            shareIntent.putExtra(Intent.EXTRA_STREAM, bean.fileUri)
            // Wraps the intent in a chooser titled "share".
            val intents = Intent.createChooser(shareIntent, "share")
            activity.startActivity(intents)
        } else {
            ToastTools.showShort("share error!")
        }
    }


}
