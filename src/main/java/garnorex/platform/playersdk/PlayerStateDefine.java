/*
 * Defines the player SDK's shared integer constants: error codes for operations and callback codes
 * that report player state. Both sets are plain static ints with no type linking them, so a reader
 * must know from context which set a value belongs to. Zero is the success error code and also the
 * first callback code. The class holds no state and has no methods.
 */
package garnorex.platform.playersdk;

public class PlayerStateDefine {

	//error code
	public static final int EC_OK = 0;//操作成功
	/**
	 * EC_OK and EC_SUCCESS share 0, so either name matches a success value. Every failure code
	 * below is negative, so any value under zero marks a failure.
	 */
	public static final int EC_SUCCESS = 0;//操作成功
	public static final int EC_FAILED = -1;//操作失败
	
	/**
	 * This block runs from -1000 to -1012 and covers general failures: bad arguments, bad call
	 * order, work already done, and allocation or setup faults.
	 */
	public static final int EC_INVALID_PARAM = -1000;//非法输入参数
	public static final int EC_INVALID_OPERATION = -1001;//非法操作
	public static final int EC_ALREAD_DID = -1002;//操作已经完成
	public static final int EC_NOT_WORKING = -1003;//模块没有工作
	public static final int EC_WORKING_DONE = -1004;//工作已经完成
	public static final int EC_GET_WINDOW_HANDLE_FAILED = -1005;//获取窗口句柄失败
	public static final int EC_MALLOC_FAILED = -1006;//内存分配失败
	public static final int EC_INIT_FAILED = -1007;//初始化失败
	public static final int EC_SYS_ERROR = -1008;//系统错误
	public static final int EC_CREATE_PLAYER_MAX = -1009;//restriction for number of players.
	public static final int EC_FILE_NOT_EXIST = -1010;//file does not exist.
	public static final int EC_DO_AGIAN = -1011;//do same operation again.
	public static final int EC_END = -1012;//end reached.
	/**
	 * -1023 stands apart from the contiguous run -1000 to -1012.
	 */
	public static final int EC_NO_INIT = -1023;//not initialized
	
	
	/**
	 * This second block runs from -1100 to -1114 and covers surface, decoder, encoder, file and
	 * media-read failures, kept apart from the -1000 block.
	 */
	public static final int EC_GET_SURFACE_FAILED = -1100;//获取显示窗口失败
	public static final int EC_FP_INIT_VIDEO_DECODER_WORKER_FAILED = -1101;//初始化视频解码工作线程失败
	public static final int EC_FP_INIT_AUDIO_DECODER_WORKER_FAILED = -1102;//初始化音频解码工作线程失败
	public static final int EC_FP_INIT_PLAYER_FAILED = -1103;//初始化播放器失败
	public static final int EC_NOT_SUPPORT = -1104;//不支持此功能
	
	public static final int EC_BUFFER_FULL = -1105;//缓冲已满
	public static final int EC_ENCODE_FAILED = -1106;//编码出错
	
	public static final int EC_OPEN_FILE_FAILED = -1107;//打开文件失败
	public static final int EC_WRITE_FILE_FAILED = -1108;//写文件失败
	public static final int EC_READ_MEDIA_DONE = -1109;//读媒体数据结束
	public static final int EC_READ_MEDIA_ERROR = -1110;//读媒体数据出错
	public static final int EC_NO_SURFACE_TO_SHOW_VIDEO = -1111;//没有显示视频的窗口
	public static final int EC_FP_INIT_MEDIA_SOURCE_FAILED = -1112;//打开多媒体文件失败 
	public static final int EC_OUT_OF_RANGE = -1113;//数值溢出
	public static final int EC_RENAME_RECODER_FAILED = -1114;//重命名录像文件错误
	
	
	
	
	
	//call back code  状态信息
	public static final int CBC_PLAY_GET_VIDEO_INFO_SUCCCESS = 0;
	public static final int CBC_PLAY_GET_VIDEO_INFO_FAILED = 1;
	public static final int CBC_PLAY_GET_AUDIO_INFO_SUCCCESS = 2;
	public static final int CBC_PLAY_GET_AUDIO_INFO_FAILED = 3;
	public static final int CBC_SNAP_FAILED = 5;
	/**
	 * The snapshot success code is 4 and the failure code is 5, declared in reverse order, so
	 * match snapshot codes by value.
	 */
	public static final int CBC_SNAP_SUCCESS = 4;
	public static final int CBC_VIDEO_SOLUTION_CHANGED = 6;
	public static final int CBC_UPDATE_VIDEO_STREAM_INFO = 7;
	public static final int CBC_UPDATE_AUDIO_STREAM_INFO = 8;
	public static final int CBC_UPDATE_SHOW_STREAM_INFO = 9;
	public static final int CBC_CONNECT_REMOTE_SERVER_FAILED = 10;
	public static final int CBC_SWAP_SURFACE_SUCCESS = 11;
	public static final int CBC_SWAP_SURFACE_FAILED = 12;
	public static final int CBC_GET_MEDIA_DATA_FAILED = 13;
	public static final int CBC_GET_MEDIA_DATA_DONE = 14;
	public static final int CBC_PLAY_MEDIA_DATA_DONE = 15;
	public static final int CBC_UPDATE_GET_MEDIA_SPEED = 16;
	public static final int CBC_SEEK_DONE = 17;
	public static final int CBC_INTERNAL_UPDATE_SHOW_STREAM_INFO = 18;//internal condition use
	public static final int CBC_BUFF_NOT_ENOUGH_DATA = 19;
	public static final int CBC_BUFF_DATA_ENOUGH_PLAY = 20;
	public static final int CBC_RECODER_TIME_FULL = 21;//录像文件 达到多长后退出
	public static final int CBC_CONNECT_REMOTE_SERVER_SUCCESS = 22;
	public static final int CBC_GET_CLOUD_FILE_OCCUR_ERROR = 23;
	public static final int CBC_GET_CLOUD_FILE_DETAIL = 24;
	public static final int CBC_RECODER_ERROR_FINISH = 25;
	/**
	 * Values 26 to 29 are not assigned, so the callback codes do not form a contiguous range from
	 * 0 to 31.
	 */
	public static final int CBC_AUDIO_STREAM_CAPTURE_INFO = 30;//音频录音回调通知
	public static final int CBC_UPDATE_YUV_DATA = 31;//YUV数据回调
}
