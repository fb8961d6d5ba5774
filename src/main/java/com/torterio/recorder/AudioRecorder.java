/*
 * Declares a public class with no fields or methods.
 */
package com.torterio.recorder;

public class AudioRecorder
{
}
