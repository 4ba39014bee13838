/*
 * Robolectric tests of two OSC command builders. The first passes a JSON reply to
 * Info.handleResponse and checks the DeviceInfoItem handed to the command's callback. The second
 * checks Preview.start's execute request, including each field of its JSON body.
 */
package com.sydalix.unicorn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sydalix.bean.DeviceInfoItem;
import com.sydalix.unicorn.cmdengin.Command;
import com.sydalix.unicorn.cmdengin.Request;
import com.sydalix.unicorn.osc.info.Info;
import com.sydalix.unicorn.osc.preview.Preview;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OscCommandTest {

    /** Connect: the /osc/info handshake reply becomes the camera's DeviceInfoItem. */
    @Test
    public void infoReplyGivesDeviceInfo() {
        Info info = new Info(null);
        Command cmd = info.getRequestCommand();
        assertEquals("/osc/info", cmd.getRequest().getUrl());
        DeviceInfoItem[] result = new DeviceInfoItem[1];
        // The result goes into a one-element array because a lambda can only capture effectively
        // final locals. The asserts rely on handleResponse calling back before it returns.
        cmd.setCommandCallBack((code, progress, data) -> result[0] = (DeviceInfoItem) data);

        info.handleResponse("{\"model\":\"QooCam 8K\",\"serialNumber\":\"QE123\","
                + "\"firmwareVersion\":\"v1.1.2\",\"_supportFunction\":[\"SetLiveBottomLogo\"]}", cmd);

        assertEquals("QE123", result[0].serialNumber);
        // The string v1.1.2 becomes 10102, that is 1×10000 + 1×100 + 2.
        assertEquals(10102, result[0].firmwareVersionCode);
        // The name SetLiveBottomLogo in _supportFunction sets this flag.
        assertTrue(result[0].supportSetLiveBottomLogo);
    }

    /** Preview: the start command is an OSC execute body with resolution and bit rate. */
    @Test
    public void previewStartIsOscExecuteCommand() throws Exception {
        Preview preview = new Preview();
        // Null and zero arguments are enough to build the request; nothing is sent.
        Command cmd = preview.start(null, 0, null);
        Request request = cmd.getRequest();
        JSONObject body = new JSONObject(request.getBody());

        assertEquals("/osc/commands/execute", request.getUrl());
        assertEquals("camera._startRtspLivePreview", body.getString("name"));
        JSONObject options = body.getJSONObject("parameters").getJSONObject("options");
        assertEquals("960*1920", options.getString("_resolution"));
        assertEquals("10000", options.getString("_bitRate"));
        assertEquals(0x4001, cmd.getSession().getId());
        assertNull(preview.getDecoder());
    }
}
