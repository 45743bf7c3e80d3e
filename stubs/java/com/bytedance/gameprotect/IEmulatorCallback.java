/*
 * Stand-in for the ByteDance game protect SDK's com.bytedance.gameprotect.IEmulatorCallback: the
 * answer to GameProtect.isEmulator.
 */
package com.bytedance.gameprotect;

public interface IEmulatorCallback {
    void OnFailure(String error);

    void OnSuccess(boolean isEmulator, String name);
}
