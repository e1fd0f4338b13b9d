/*
 * Subclasses the androidx FileProvider without adding any behavior.
 */
package com.velvibex.social.qq;

import androidx.core.content.FileProvider;

public class QQFileProvider extends FileProvider {
}
