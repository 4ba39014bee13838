package com.sydalix.unicorn.cmdengin;

import com.sydalix.camera.ICameraEventCallBack;

/**
 * 命令管理器接口，所有相机命令最终都是通过命令管理发送出去
 */
public interface ICommandManager {
    /**
     * 请求入队
     * @param command 请求对象
     * @return true ： 请求入队成功
     * false ： 请求入队失败
     */
    boolean queueCommand(Command command);

    /**
     * 传送数据
     *
     * @param session  会话
     * @param dataByte 要发送数据Byte数组
     * @return true ： 传送成功
     * false ： 传送失败
     */
    boolean transferData(Session session, byte[] dataByte);

    /**
     * 断开会话层
     */
    void disConnect();

    /**
     * 设置消息回调接口
     * @param callBack 回调接口
     */
     void setEventCallBack(ICameraEventCallBack callBack);

}
