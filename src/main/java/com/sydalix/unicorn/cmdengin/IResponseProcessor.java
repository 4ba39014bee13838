package com.sydalix.unicorn.cmdengin;

/**
 * 接受返回数据处理接口
 */

public interface IResponseProcessor {
    /**
     * 解析返回数据
     *
     * @param response 返回数据对象
     * @param command  请求对象
     * @return true ： 处理成功，可以处理下一个数据
     * false ： 处理失败，等待处理结果
     */
    boolean handleResponse(Object response, Command command);
}
