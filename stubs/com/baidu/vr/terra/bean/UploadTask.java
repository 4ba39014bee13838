// Stands in for the missing part of the Baidu VR share SDK fragment (com.baidu.vr.terra): the upload of a
// share task; uploads never start here (the service is not reachable), so it carries nothing.
package com.baidu.vr.terra.bean;

public class UploadTask {
}
