/*
 * Only id is used: SwipeDecoder reads a record as card data when its first char equals one of
 * these ids.
 */
package com.fenvetix.cswiper;

/** Card record formats; id is the record's first character (the hex of the name). */
enum FormatId {
	FORMAT_ID_34((char) 0x34), FORMAT_ID_36((char) 0x36), FORMAT_ID_38((char) 0x38), FORMAT_ID_39((char) 0x39),
	FORMAT_ID_40((char) 0x40), FORMAT_ID_41((char) 0x41), FORMAT_ID_42((char) 0x42), FORMAT_ID_43((char) 0x43);

	final char id;

	FormatId(char id) {
		this.id = id;
	}
}
