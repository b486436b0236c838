/*
 * Writes one account's login to the sg_user store under Config.userStore on its own thread. It
 * appends seven entries in fixed order: username, password, four literal "null" strings and an
 * empty string.
 */
package com.dranoto.sg;

import com.dranoto.sg.connection.Config;
import com.dranoto.util.FileUtil;

final class SaveUserThread extends Thread {
   public SaveUserThread(LwsgActivity activity, String username, String password) {
      this.activity = activity;
      this.username = username;
      this.password = password;
   }

   public final void run() {
      FileUtil.appendToFile(Config.userStore, "sg_user", this.username);
      FileUtil.appendToFile(Config.userStore, "sg_user", this.password);
      FileUtil.appendToFile(Config.userStore, "sg_user", "null");
      FileUtil.appendToFile(Config.userStore, "sg_user", "null");
      FileUtil.appendToFile(Config.userStore, "sg_user", "null");
      FileUtil.appendToFile(Config.userStore, "sg_user", "null");
      FileUtil.appendToFile(Config.userStore, "sg_user", "");
   }

   private final String username;
   private final String password;
   final LwsgActivity activity;
}
