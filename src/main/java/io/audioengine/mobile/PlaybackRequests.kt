package io.audioengine.mobile

/*
 * Requests that PlaybackEngine sends on the RequestBus and PlaybackRequestManager tells apart by
 * type. PauseRequest, PositionHolder (seek) and PlayRequest stand beside them.
 */

internal class StopRequest

internal class ResumeRequest

internal class NextRequest

internal class PreviousRequest
