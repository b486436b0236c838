/*
 * Wires one canvas to a shared packet parser, request sender and socket reader, and routes
 * outgoing commands. A few protocol ids only switch the canvas state locally. The rest are checked
 * against the tutorial's expected command and then passed to the request sender.
 */
package com.dranoto.sg.logic;

import com.dranoto.sg.connection.RequestSender;
import com.dranoto.sg.connection.SocketReaderThread;

/**
 * 游戏控制器，向通讯层分发指令。
 */
public final class GameController {

	public Game_Canvas canvas = null;
	public SocketReaderThread socketReader = null;
	public RequestSender commandSender = null;
	private SgPacketParser packetParser; 

	public GameController(Game_Canvas gameCanvas) {
		canvas = gameCanvas;
		// The sender is built before the reader because the reader takes it. Both share this one
		// parser.
		packetParser = new SgPacketParser(gameCanvas);
		commandSender = new RequestSender(this, packetParser);
		socketReader = new SocketReaderThread(this, packetParser, commandSender);
	}

	public final int dispatchCommand(int protocolId, int arg1, int arg2, int arg3, int arg4, int arg5, String text1, String text2, String text3, int mode) {
		int res = 0;
		// For 9090, 9091 and 6699 the state goes to 0, and for 6700 it goes to 6. Nothing is sent
		// in these cases and res stays 0.
		if (protocolId == 9090 || protocolId == 9091 || protocolId == 6699) {
			canvas.paused = true;
			canvas.state.setState(0);
			canvas.paused = false;
		} else if (protocolId == 6700) {
			canvas.paused = true;
			canvas.state.setState(6);
			canvas.paused = false;
		} else {
			// 指令与当前期望的指令不符时拒绝发送
			if (canvas.state.inputType == 1 && canvas.state.tutorialMode == 2 && canvas.state.expectedCommand != 0) {
				// An expected argument of 0 or below accepts any value. A mismatch sets refusalBlink to
				// 10 and returns 0 without sending.
				if ((protocolId != canvas.state.expectedCommand || (arg1 != canvas.state.expectedArg1 && canvas.state.expectedArg1 > 0) || (arg2 != canvas.state.expectedArg2 && canvas.state.expectedArg2 > 0) || (arg3 != canvas.state.expectedArg3 && canvas.state.expectedArg3 > 0))) {
					canvas.state.refusalBlink = 10;
					return 0;
				}
			}
			// This only ever sets awaitingReply to true.
			if (mode != 0)
				canvas.state.awaitingReply = (mode != 0);
			// The result of submit becomes the return value. Refused or local-only commands return
			// 0.
			res = commandSender.submit(protocolId, arg1, arg2, arg3, arg4, arg5, text1, text2, text3);
		}
		return res;
	}

	public final boolean isActive() {
		// Stays active until the canvas is marked stopped.
		return !canvas.stopped;
	}
}
