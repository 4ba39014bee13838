/*
 * The first test acts as the camera on a loopback ServerSocket. A TcpClient connected to it
 * carries an /osc/info command queued through BaseCommandManager, and the test reads one KdPacket
 * frame and checks its header and JSON. It then writes a reply frame in two pieces with a pause
 * between, so the client must join them before the command's callback gets a DeviceInfoItem. The
 * second test opens Settings from the home screen with no camera connected.
 */
package com.sydalix.unicorn.communicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.sydalix.bean.DeviceInfoItem;
import com.sydalix.common.util.TimeTools;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.configure.GlobalSetting;
import com.sydalix.qoocam.ui.view.activity.home.SettingActivity;
import com.sydalix.qoocam.ui.view.activity.home.TemplateActivity;
import com.sydalix.unicorn.cmdengin.Command;
import com.sydalix.unicorn.communicate.base.BaseCommandManager;
import com.sydalix.unicorn.communicate.base.KdPacket;
import com.sydalix.unicorn.communicate.tcp.TcpClient;
import com.sydalix.unicorn.osc.info.Info;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The camera packet framing of `sydalix-unicorn`, as the camera drivers use it. */
@RunWith(RobolectricTestRunner.class)
public class KdPacketTest {

    /**
     * A command goes out through BaseCommandManager and the TCP client as one frame; the camera's
     * reply, split across two TCP reads, is put together again and reaches that command.
     */
    @Test
    public void commandFrameOutAndSplitReplyBackToItsCommand() throws Exception {
        // Port 0 picks a free port, and a backlog of 1 serves the single client. The
        // try-with-resources block closes the server even when an assert fails.
        try (ServerSocket camera = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            TcpClient client = new TcpClient("127.0.0.1", camera.getLocalPort());
            // Set before connect() is called.
            client.setNeedPingNetwork(false);
            // The manager gets its transport through a supplier that always returns this same
            // client.
            BaseCommandManager manager = new BaseCommandManager(() -> client);
            client.connect();
            Command command = new Info(null).getRequestCommand();
            DeviceInfoItem[] info = new DeviceInfoItem[1];
            // The reply arrives on another thread, so a latch, not a plain assert, waits for it.
            CountDownLatch replied = new CountDownLatch(1);
            command.setCommandCallBack((code, progress, data) -> {
                info[0] = (DeviceInfoItem) data;
                replied.countDown();
            });
            manager.queueCommand(command);

            Socket peer = camera.accept();
            DataInputStream in = new DataInputStream(peer.getInputStream());
            // The first 8 bytes, the header, are enough for getPacketSize. The array then grows to
            // the frame size and the rest is read at offset 8; for a 40-byte frame that is 32 more
            // bytes.
            byte[] frame = new byte[8];
            in.readFully(frame);
            int size = KdPacket.getPacketSize(frame);
            frame = Arrays.copyOf(frame, size);
            in.readFully(frame, 8, size - 8);
            KdPacket sent = KdPacket.parseFromData(ByteBuffer.wrap(frame));
            assertEquals(size, sent.getSize());
            assertEquals(0x0101, sent.getSessionId());
            assertEquals(KdPacket.TYPE_MSG, sent.getType());
            // The payload is the JSON request, whose api field names the OSC endpoint.
            JSONObject json = new JSONObject(StandardCharsets.UTF_8.decode(sent.getData()).toString());
            assertEquals("/osc/info", json.getString("api"));

            byte[] body = "{\"model\":\"QooCam EGO\",\"serialNumber\":\"EG42\"}".getBytes(StandardCharsets.UTF_8);
            // The reply uses the request's session id, so it belongs to the same session as the
            // waiting command.
            ByteBuffer reply = KdPacket.getTansportBuffer(new KdPacket(sent.getSessionId(),
                    KdPacket.STATE_START_AND_END, KdPacket.TYPE_MSG, ByteBuffer.wrap(body)));
            // This relies on getTansportBuffer returning a buffer at position 0, filled to its
            // capacity.
            byte[] wire = new byte[reply.capacity()];
            reply.get(wire);
            // The length covers the 8-byte header plus the body; for the 44-byte body here,
            // getPacketSize gives 52.
            assertEquals(body.length + 8, KdPacket.getPacketSize(wire));
            assertEquals(0x05, wire[6]); // start and end
            OutputStream out = peer.getOutputStream();
            // The first write stops at byte 12, 4 bytes into the body, so neither piece is a whole
            // frame. The 300 ms sleep gives the client time to read the first piece alone.
            out.write(wire, 0, 12);
            out.flush();
            Thread.sleep(300);
            out.write(wire, 12, wire.length - 12);
            out.flush();

            // Five seconds covers the pause and the client's read. A false result means the reply
            // never reached the command.
            assertTrue(replied.await(5, TimeUnit.SECONDS));
            assertEquals("EG42", info[0].serialNumber);
            assertEquals("QooCam EGO", info[0].model);
            manager.disConnect();
            peer.close();
        }
    }

    /** Home → Settings on a disconnected camera: the settings screen opens. */
    @Test
    public void settingsOpenWithNoCamera() {
        // Set before the home screen is built, so its start already sees the agreement as given.
        GlobalSetting.getInstance().setAgreePrivacyPolicy(true);
        TimeTools.setLastClickTime(0); // no earlier tap, as a new start of the program has it
        Activity home = Robolectric.buildActivity(TemplateActivity.class).setup().get();
        home.findViewById(R.id.btn_album_settings).performClick();
        // The tap only records the intent, and the settings screen is built from it by hand.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
        Activity settings = Robolectric.buildActivity(SettingActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // If Settings is still open after a second of posted work, it did not close itself because
        // no camera is connected.
        assertFalse(settings.isFinishing());
    }
}
