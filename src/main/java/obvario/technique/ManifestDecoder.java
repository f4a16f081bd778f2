/*
 * Turns the binary AndroidManifest.xml inside an APK back into indented, readable XML text. The
 * archive is opened as a zip, the manifest entry is fed to AXmlResourceParser, and each parser
 * event is appended to a StringBuilder. A tab-based indent grows on each start tag and shrinks on
 * each end tag. Typed attribute values are rendered from their raw data, with the helpers below
 * handling prefixes, packed dimension numbers and unit suffixes. Errors are held until the zip
 * file is closed and then rethrown.
 */
package obvario.technique;

import brut.androlib.res.decoder.AXmlResourceParser;
import android.util.TypedValue;

import org.xmlpull.v1.XmlPullParser;

import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import java.io.File;
import java.io.IOException;

public final class ManifestDecoder {
	/** Throws what reading the APK or its manifest threw, once the APK is closed. */
	public static String readManifestXml(String apkPath) throws Exception {
		/** * 還原Manifest靜態設定 * */
		Exception error = null;

		StringBuilder xml = new StringBuilder(100);
		// Declared outside the try so the archive can be closed after either outcome.
		ZipFile apkFile = null;

		try {

			File apkIn = new File(apkPath);
			apkFile = new ZipFile(apkIn);
			ZipEntry entry = apkFile.getEntry("AndroidManifest.xml");

			AXmlResourceParser parser = new AXmlResourceParser();
			parser.open(apkFile.getInputStream(entry));
			StringBuilder indent = new StringBuilder(10);

			// Events are pulled one by one until END_DOCUMENT; event types not handled in the
			// switch, such as comments, are skipped.
			while (true) {
				int type = parser.next();

				if (type == XmlPullParser.END_DOCUMENT) {
					break;
				}

				switch (type) {
				case XmlPullParser.START_DOCUMENT: {
					appendFormatted(true, xml, "<?xml version=\"1.0\" encoding=\"utf-8\"?>");
					break;
				}

				case XmlPullParser.START_TAG: {
					// The open tag has no trailing newline, so namespace declarations and
					// attributes continue on the same text; the indent then grows by one tab for
					// the children.
					appendFormatted(false, xml, "%s<%s%s", indent, namespacePrefix(parser.getPrefix()), parser.getName());
					indent.append("\t");

					// The namespace counts at the parent depth and at this depth bracket the
					// declarations made on this element; for example, counts 0 and 1 mean one
					// xmlns to print, at index 0.
					int namespaceCountBefore = parser.getNamespaceCount(parser.getDepth() - 1);
					int namespaceCount = parser.getNamespaceCount(parser.getDepth());

					for (int i = namespaceCountBefore; i != namespaceCount; ++i) {
						// The first declaration is set off by two spaces; each one ends with a
						// newline, so later ones start on their own line with the child indent.
						appendFormatted(true, xml, "%sxmlns:%s=\"%s\"", i == namespaceCountBefore ? "  " : indent, parser.getNamespacePrefix(i),
								parser.getNamespaceUri(i));
					}

					for (int i = 0; i != parser.getAttributeCount(); ++i) {
						int valueType = parser.getAttributeValueType(i);
						int valueData = parser.getAttributeValueData(i);

						/** * value type start * */
						String dataString;
						// Each typed value is rendered from its raw data; for example, a reference
						// 0x7F030000 gives @7F030000 and 0x01010000 gives @android:01010000.
						if (valueType == TypedValue.TYPE_STRING) {
							dataString = parser.getAttributeValue(i);
						} else if (valueType == TypedValue.TYPE_REFERENCE) { // @[package:]0x????????
																				// (hex)
							dataString = String.format("@%s%08X", resourcePackagePrefix(valueData), valueData);
						} else if (valueType == TypedValue.TYPE_ATTRIBUTE) { // ?[package:]0x????????
																				// (hex)
							dataString = String.format("?%s%08X", resourcePackagePrefix(valueData), valueData);
						} else if (valueType == TypedValue.TYPE_FLOAT) {
							// The data word holds the float's IEEE bits, so 0x3F800000 prints as
							// 1.0.
							dataString = String.valueOf(Float.intBitsToFloat(valueData));
						} else if (valueType == TypedValue.TYPE_INT_HEX) { // 0x????????
																			// (hex)
							dataString = String.format("0x%08X", valueData);
						} else if (valueType == TypedValue.TYPE_INT_BOOLEAN) {
							// Any non-zero data counts as true.
							dataString = valueData != 0 ? "true" : "false";
						} else if (valueType == TypedValue.TYPE_DIMENSION) {
							// Example: data 0x00001001 has mantissa bits 0x1000 at radix 0, so
							// 4096 x 0.00390625 = 16.0, and unit index 1 adds dip, giving 16.0dip.
							dataString = Float.toString(complexToFloat(valueData)) + DIMENSION_UNITS[valueData & TypedValue.COMPLEX_UNIT_MASK];
						} else if (valueType == TypedValue.TYPE_FRACTION) {
							// Same packed number as a dimension, but the unit index picks % or %p.
							dataString = Float.toString(complexToFloat(valueData)) + FRACTION_UNITS[valueData & TypedValue.COMPLEX_UNIT_MASK];
						} else if (valueType >= TypedValue.TYPE_FIRST_COLOR_INT && valueType <= TypedValue.TYPE_LAST_COLOR_INT) {
							// Color data prints as eight hex digits, e.g. 0xFFFF0000 gives
							// #FFFF0000.
							dataString = String.format("#%08X", valueData);
						} else if (valueType >= TypedValue.TYPE_FIRST_INT && valueType <= TypedValue.TYPE_LAST_INT) {
							// Hex and boolean types also fall in the int range, which is why they
							// are tested first; what reaches here prints in decimal.
							dataString = String.valueOf(valueData);
						} else {
							// Unknown types keep both raw numbers; a null-type value with data 0
							// prints <0x0, type 0x00>.
							dataString = String.format("<0x%X, type 0x%02X>", valueData, valueType);
						}
						/** * value type end * */

						appendFormatted(false, xml, "%s%s%s=\"%s\"", " ", namespacePrefix(parser.getAttributePrefix(i)), parser.getAttributeName(i),
								dataString);
					}
					appendFormatted(true, xml, ">");
					break;
				}
				case XmlPullParser.END_TAG: {
					// Shortening the indent before writing puts the closing tag at its opening
					// tag's depth.
					indent.setLength(indent.length() - 1);
					appendFormatted(true, xml, "%s</%s%s>", indent, namespacePrefix(parser.getPrefix()), parser.getName());
					break;
				}
				case XmlPullParser.TEXT: {
					appendFormatted(true, xml, "%s%s", indent, parser.getText());
					break;
				}
				}
			}

			parser.close();

		} catch (Exception e) {
			e.printStackTrace();
			// The error is held, not thrown, so the archive below is closed first.
			error = e;
		}
		
		if (apkFile != null) {
			try {
				 apkFile.close();
			} catch (IOException e1) {
			}
		}
		if (error != null)
			throw error;
		
		return xml.toString();
	}

	/**
	 * Multipliers for radix 0 to 3, about 2^-8, 2^-15, 2^-23 and 2^-31; each undoes the 8-bit
	 * offset of the unshifted mantissa and applies the radix's fraction bits.
	 */
	private static final float RADIX_MULTS[] = { 0.00390625F, 3.051758E-005F, 1.192093E-007F, 4.656613E-010F };
	/**
	 * Indexed by the low four bits of the packed value; indexes 6 and 7 add no suffix.
	 */
	private static final String DIMENSION_UNITS[] = { "px", "dip", "sp", "pt", "in", "mm", "", "" };
	private static final String FRACTION_UNITS[] = { "%", "%p", "", "", "", "", "", "" };

	private static String namespacePrefix(String prefix) {
		if (prefix == null || prefix.length() == 0) {
			return "";
		}
		return prefix + ":";
	}

	private static String resourcePackagePrefix(int code) {
		// The top byte of a resource id is its package id, and 1 marks the framework: 0x0101000E
		// gives android:, while 0x7F010000 gives nothing.
		return (code >>> 24) == 1 ? "android:" : "";
	}

	private static void appendFormatted(boolean newline, StringBuilder xml, String format, Object... args) {
		xml.append(String.format(format, args));
		if (newline) {
			xml.append("\n");
		}
	}

	private static float complexToFloat(int complex) {
		// The mantissa stays in the top 24 bits, unshifted; bits 4 and 5 choose the multiplier
		// from RADIX_MULTS.
		return (float) (complex & 0xFFFFFF00) * RADIX_MULTS[(complex >> 4) & 3];
	}
}
