/*
 * Guava predicate that accepts an authenticator PNG descriptor when its JSON equals the JSON of
 * the transaction's PNG characteristics.
 */
package uaf.asm.client;

import com.google.common.base.Predicate;
import com.zennelor.nexsign.client.uaf.client.common.Log;
import com.zennelor.nexsign.spec.common.metadata.statement.DisplayPngCharacteristicsDescriptor;
import com.zennelor.nexsign.spec.uaf.common.Transaction;

public final class PngCharacteristicsPredicate implements Predicate {
    public final Transaction transaction;

    public PngCharacteristicsPredicate(Transaction transaction) {
        this.transaction = transaction;
    }

    @Override
    public final boolean apply(Object obj) {
        DisplayPngCharacteristicsDescriptor descriptor = (DisplayPngCharacteristicsDescriptor) obj;
        if (this.transaction.getTcDisplayPngCharacteristics() != null) {
            return descriptor.toJson().equals(this.transaction.getTcDisplayPngCharacteristics().toJson());
        } else {
            Log.v("w0", "transaction.getTcDisplayPngCharacteristics() need to check the value.");
            // A transaction without characteristics accepts any descriptor, so it matches as soon
            // as the descriptor list is non-empty.
            return true;
        }
    }
}
