package com.lantanex.recordlib.record;

/**
 * 用 MediaRecorder 录制相机预览（录制由 RecorderImpl 完成）
 */
public class MediaRecorderer {
}
