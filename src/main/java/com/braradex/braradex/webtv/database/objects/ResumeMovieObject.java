/*
 * Empty class with no fields or methods, so it carries no data.
 */
package com.braradex.braradex.webtv.database.objects;

public class ResumeMovieObject {
}
