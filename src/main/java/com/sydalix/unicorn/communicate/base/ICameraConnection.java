package com.sydalix.unicorn.communicate.base;

public interface ICameraConnection {
    /**
     * get the client used to send commands
     */
    IClient getCommandClient();
}
