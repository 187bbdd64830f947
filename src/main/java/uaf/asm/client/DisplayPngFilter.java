/*
 * Guava predicate that keeps a display PNG descriptor only when its JSON form equals the
 * transaction's descriptor JSON; when the transaction has no descriptor, every input passes and a
 * verbose line is logged.
 */
package uaf.asm.client;

import com.google.common.base.Predicate;
import com.zennelor.nexsign.client.uaf.client.common.Log;
import com.zennelor.nexsign.spec.common.metadata.statement.DisplayPngCharacteristicsDescriptor;
import com.zennelor.nexsign.spec.uaf.common.Transaction;

public final class DisplayPngFilter implements Predicate {
	private static final String TAG = "y0";
	public final Transaction transaction;

	public DisplayPngFilter(Transaction transaction) {
		this.transaction = transaction;
	}

	@Override
	public final boolean apply(Object input) {
		boolean result = true;
		
		// The input must be a DisplayPngCharacteristicsDescriptor, or a ClassCastException is
		// thrown.
		DisplayPngCharacteristicsDescriptor displayPngCharacteristics = (DisplayPngCharacteristicsDescriptor) input;
		
		if (this.transaction.getTcDisplayPngCharacteristics() != null) {
			String inputText = displayPngCharacteristics.toJson();
			String transactionText = this.transaction.getTcDisplayPngCharacteristics().toJson();
			result = inputText.equals(transactionText);
		} else {
			Log.v(TAG, "transaction.getTcDisplayPngCharacteristics() need to check the value.");
		}
		return result;
	}
}
