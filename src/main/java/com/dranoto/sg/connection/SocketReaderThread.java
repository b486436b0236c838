/*
 * Reads newline-separated lines from the shared BattleController socket for as long as the
 * controller is active, using a thread the constructor starts at once. Each data line is
 * Base64-decoded, handed to SgPacketParser and clears the waiting-for-reply state, including
 * ConnectionWatchdog. The marker lines socket_refuse, socket_max and socket_closed only set local
 * flags. When the socket is found dead, by a failed urgent-data probe or by end of stream, it is
 * closed and those flags decide whether RequestSender gets socketFailed or socketClosed.
 */
package com.dranoto.sg.connection;

import android.util.Log;

import com.dranoto.sg.logic.BattleController;
import com.dranoto.sg.logic.GameController;
import com.dranoto.sg.logic.SgPacketParser;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public final class SocketReaderThread implements Runnable {
    /**
     * Milliseconds slept after each pass that did not handle a data line.
     */
    public int sleepInterval;
    Thread thread;
    GameController controller;
    private SgPacketParser parser;
    RequestSender sender;

    public SocketReaderThread(GameController controller, SgPacketParser parser, RequestSender sender) {
        this.sleepInterval = 1000;
        this.controller = controller;
        this.parser = parser;
        this.sender = sender;
        if(this.thread == null) {
            this.thread = new Thread(this);
        }

        // run() may begin before the constructor returns, but every field it uses is already
        // assigned above.
        if(!this.thread.isAlive()) {
            this.thread.start();
        }

    }

    public final void run() {
        // These flags survive across passes: a marker read on one pass is acted on when the socket
        // is closed on a later pass, and any data line clears them.
        boolean serverFull = false;
        boolean refused = false;
        String line = null;
        boolean closedByServer = false;

        while (this.controller.isActive()) {
            try {
                // With useSocket off, the socket and reader are closed on each pass; the checks
                // below then find no reader, and only the sleep runs.
                if(!BattleController.useSocket) {
                    if(BattleController.socket != null) {
                        BattleController.socket.close();
                        BattleController.socket = null;
                    }

                    if(BattleController.inputReader != null) {
                        BattleController.inputReader.close();
                        BattleController.inputReader = null;
                    }
                }

                if (!this.sender.busy && BattleController.inputReader != null && !BattleController.inputReader.ready()) {
                    //无数据可读时发送紧急数据检测连接是否仍然可用
                    try {
                        if(BattleController.socket != null) {
                            // sendUrgentData sends one out-of-band byte and throws when the
                            // connection is broken, which is how an idle pass notices a dead
                            // socket.
                            BattleController.socket.sendUrgentData(255);
                        }
                    } catch (Exception probeError) {
                        Log.d("SgSocket", " sendUrgentData error ");
                        if(BattleController.socket != null) {
                            BattleController.socket.close();
                            BattleController.socket = null;
                            // After socket_max or socket_refuse, this sets socketFailed; after
                            // socket_closed it sets socketClosed; with no marker seen, neither
                            // sender flag changes.
                            if(serverFull || refused) {
                                this.sender.socketFailed = true;
                                serverFull = false;
                                refused = false;
                            } else if(closedByServer) {
                                this.sender.socketClosed = true;
                                closedByServer = false;
                            }
                        }
                    }
                } else if (this.sender.busy || BattleController.inputReader == null || !BattleController.inputReader.ready()
                        || (line = BattleController.inputReader.readLine()) == null) {
                    // With the sender idle and a reader present, reaching here means readLine()
                    // was just called and returned null, i.e. end of stream.
                    if (!this.sender.busy && BattleController.inputReader != null && line == null) {
                        try {
                            Log.d("SgSocket", "hcm.bf.readLine() == null");
                            if(BattleController.socket != null) {
                                BattleController.socket.close();
                                BattleController.socket = null;
                                if(serverFull || refused) {
                                    this.sender.socketFailed = true;
                                    serverFull = false;
                                    refused = false;
                                } else if(closedByServer) {
                                    this.sender.socketClosed = true;
                                    closedByServer = false;
                                }
                            }
                        } catch (Exception closeError) {
                            closeError.printStackTrace();
                        }
                    }
                } else if (line.equals("socket_refuse")) {
                    refused = true;
                } else if (line.equals("socket_max")) {
                    serverFull = true;
                } else if (line.equals("socket_closed")) {
                    closedByServer = true;
                } else {
                    // Before parsing, a data line clears the waiting flag, the watchdog, the three
                    // local flags and both sender flags.
                    this.controller.canvas.state.awaitingReply = false;
                    ConnectionWatchdog.reset();
                    refused = false;
                    serverFull = false;
                    closedByServer = false;
                    this.sender.socketClosed = false;
                    this.sender.socketFailed = false;
                    // Malformed Base64 throws IllegalArgumentException, which the generic catch
                    // logs before the normal sleep, so the line is dropped.
                    byte[] packet = java.util.Base64.getDecoder().decode(line);
                    // saveConfig runs only while configSaved is false, and setting the flag stops
                    // repeats on later lines.
                    if (!BattleController.configSaved) {
                        BattleController.saveConfig();
                        BattleController.configSaved = true;
                    }

                    this.parser.parsePackets(packet);
                    // The next line, if one is already waiting, is read without the sleep
                    continue;
                }
            } catch (SocketTimeoutException timeoutError) {
                timeoutError.printStackTrace();
                Log.d("SgSocket", "SocketTimeoutException");
            } catch (SocketException socketError) {
                try {
                    socketError.printStackTrace();
                    if(socketError.getMessage() != null) {
                        Log.d("SgSocket", "SocketException=" + socketError.getMessage());
                        // Only a message containing "Bad file number" marks the socket failed and
                        // drops both socket and reader; other socket errors are just logged.
                        if(socketError.getMessage().indexOf("Bad file number") >= 0) {
                            this.sender.socketFailed = true;
                            if(BattleController.socket != null) {
                                BattleController.socket.close();
                                BattleController.socket = null;
                            }

                            if(BattleController.inputReader != null) {
                                BattleController.inputReader.close();
                                BattleController.inputReader = null;
                            }
                        }
                    }
                } catch (Exception closeError) {
                    closeError.printStackTrace();
                }
            } catch (IOException ioError) {
                ioError.printStackTrace();
                Log.d("SgSocket", "IOException");
            } catch (Exception otherError) {
                Log.d("SgSocket", "Exception=" + otherError.getMessage());
                otherError.printStackTrace();
            }

            try {
                Thread.sleep(this.sleepInterval);
            } catch (Exception sleepError) {
                sleepError.printStackTrace();
            }
        }

    }
}
