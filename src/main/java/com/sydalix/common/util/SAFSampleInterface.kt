package com.sydalix.common.util

import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity

//系统访问框架示例接口
interface SAFSampleInterface  {
    //    跳转到 SAF 文件返回的 Activity
    fun openSafActivity(params: OpenSafParams): Intent?


    fun newFileTOSAF(name: String, mimeType: String): Intent?


    fun requestUriPermission(activity: AppCompatActivity, uri: Uri): Boolean


}
