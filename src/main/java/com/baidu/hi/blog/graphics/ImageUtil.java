/*
 * Declares an empty class with no fields or methods.
 */
package com.baidu.hi.blog.graphics;

public class ImageUtil {
}
