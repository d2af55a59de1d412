// Stand-in for Play Core review (not served here): a permission to show the review flow.
package com.google.android.play.core.review;

public class ReviewInfo {
    ReviewInfo() {
    }
}
