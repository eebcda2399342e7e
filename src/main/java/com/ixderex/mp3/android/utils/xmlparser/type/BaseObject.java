package com.ixderex.mp3.android.utils.xmlparser.type;

/**
 * Root of every object a parser builds from a reply; the data types add their own public fields.
 */
public class BaseObject {
}
