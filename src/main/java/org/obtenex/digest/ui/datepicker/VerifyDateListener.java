package org.obtenex.digest.ui.datepicker;

import java.util.Date;

/**
 * Asked before a date picker accepts a date the user chose.
 */
public interface VerifyDateListener {
	/**
	 * @return false to refuse the date
	 */
	boolean verifyDate(Date proposedDate);
}
