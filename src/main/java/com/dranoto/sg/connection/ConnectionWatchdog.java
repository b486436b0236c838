/*
 * Times out a server request. arm() sets a 30-tick countdown and the static running flag, and the
 * thread started by startThread() ticks once per second. When the countdown runs out while running
 * is still set, it tears down the controller's connection and streams. reset(), called by the
 * socket reader when a data line arrives, clears running so no teardown happens. The constructor
 * only creates the thread, so startThread() must run once before arming has any effect.
 */
package com.dranoto.sg.connection;

import com.dranoto.sg.logic.GameController;
import com.dranoto.sg.logic.LogicConstants;

public final class ConnectionWatchdog implements Runnable {
     /**
      * Static, so arm() or reset() on any instance affects every instance.
      */
     public static boolean running;
    boolean looping;
    //连接30秒计数器
    int countdown;
    Thread thread;
    GameController controller;

     static {
        running = false;
    }

     public ConnectionWatchdog() {
        this.looping = true;
        if(this.thread == null) {
            this.thread = new Thread(this);
        }
        running = false;
        this.countdown = 0;
    }

     public final void arm(GameController controller) {
        running = true;
        // Example: armed at 30, the loop decrements once per pass and reaches 0 after 30 passes;
        // the timeout fires on the next pass, about 30 seconds after arming.
        this.countdown = 30;
        this.looping = true;
        this.controller = controller;
    }

     public final void startThread() {
        try {
            this.thread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

     public static void reset() {
        running = false;
    }

     public final void run() {
        try {
            while (this.looping) {
                if (running && this.countdown <= 0) {
                    //超时：断开连接并关闭输入输出流
                    try {
                        // Each of the connection and the two streams is closed in its own try, so
                        // one failure does not stop the others from being released.
                        if (this.controller.commandSender.connection != null) {
                            this.controller.commandSender.connection.disconnect();
                            this.controller.commandSender.connection = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        if (this.controller.commandSender.inputStream != null) {
                            this.controller.commandSender.inputStream.close();
                            this.controller.commandSender.inputStream = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        if (this.controller.commandSender.outputStream != null) {
                            this.controller.commandSender.outputStream.close();
                            this.controller.commandSender.outputStream = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The popup appears only if a reply was still awaited; awaitingReply and
                    // running are cleared either way.
                    if (this.controller.canvas.state.awaitingReply) {
                        this.controller.canvas.state.showPopup(LogicConstants.encodedText77);
                    }

                    this.controller.canvas.state.awaitingReply = false;
                    running = false;
                }

                if (this.countdown > 0 && running) {
                    --this.countdown;
                }

                try {
                    Thread.sleep(1000L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
