package com.sydalix.meidacore.parser;

import java.util.List;

/**
 * 文件解析
 * 有些文件有独特的解析方法, 可以在各自的子类里写自己的parser
 */

public interface IParser {
  /**
   * 设置文件路径
   */
  void setDataSource(String uri);

  String getUri();

  /**
   * 镜头中的参数ready
   */
  void setLensReadyListener(ILensReadyListener listener);
  /**
   * Called with the parser and the lens parameter strings.
   */
  interface ILensReadyListener {
    void onLensReady(IParser parser, List<String> data);
  }

  /**IMU
   * imu ready
   */
  void setIMUReadyListener(IIMUReadyListener listener);
  /**
   * Called with the parser and the IMU data, whose type depends on the parser.
   */
  interface IIMUReadyListener {
    void onIMUReady(IParser parser, Object objImu);
  }

  /**
   * 拿到视频的basic的信息
   * @return the basic info for parsed
   */
  BasicInfo getInfo();

  /**
   * 获取镜头中的参数
   */
  List<String> getLensParams();

  /**
   *获取IMU
   * @return friendly data for IMU
   */
  Object getIMU();

  /**
   * 开始解析文件
   */
  void start();

}
