/* Stand-in for each ffmpeg library FFmpegCmd loads besides FfmpegAndroid: nothing to hold, as ffmpegcmd.c
   hands the work to the system's ffmpeg programs. */
typedef int ffmpeg_lib_stand_in;
