/*
 * Declares a byte-array keyed store with store, remove, isExist and getData. It also declares
 * calls tied to key handles and a token: sign counters, user names, signing, deregistration and
 * building registration info.
 */
package unnamed;

import com.zennelor.nexsign.client.common_secure_lib.vo.RegistrationInfoData;

import java.util.ArrayList;
import java.util.List;

public interface SecureStorageApi {
    boolean store(byte[] key, byte[] value);

    boolean remove(byte[] key);

    boolean isExist(byte[] key);

    byte[] getData(byte[] key);

    int nextSignCounter(byte[] keyHandle);

    List getUserNames(ArrayList keyHandles);

    short deregisterAll(byte[] khaToken);

    byte[] getUserName(byte[] keyHandle);

    short deregister(byte[] khaToken, byte[] keyHandle);

    byte[] signData(byte[] data, byte[] keyHandle, byte[] khaToken);

    RegistrationInfoData generateRegInfo(byte[] khaToken, byte[] userName, byte[] aaid);
}
