package unnamed;

import com.zennelor.nexsign.client.common_secure_lib.vo.RegistrationInfoData;

import java.util.ArrayList;
import java.util.List;

public interface SecureStorageApi {
    boolean store(byte[] key, byte[] value);

    boolean remove(byte[] key);

    boolean isExist(byte[] key);

    byte[] getData(byte[] key);

    int getLength(byte[] key);

    List buildRecordList(ArrayList records);

    short readShort(byte[] data);

    byte[] hashData(byte[] data);

    short computeChecksum(byte[] first, byte[] second);

    byte[] signData(byte[] first, byte[] second, byte[] third);

    RegistrationInfoData parseRegistration(byte[] first, byte[] second, byte[] third);
}
