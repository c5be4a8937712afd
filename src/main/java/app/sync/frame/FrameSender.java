package app.sync.frame;

import app.sync.ChannelBase;
import app.sync.ProtocolException;
import app.sync.frame.event.Event;
import app.sync.frame.event.EventBus;
import app.sync.frame.event.StatusEvent;
import app.util.Digest;
import app.util.checksum.ByteAccumulator;

/**
 * Protocol for sending messages:<br>
 * <pre>
 *    (optional) checksum over the timestamp and data of the message
 *    (optional) 8-byte timestamp.
 *    4-byte length.
 *    length bytes of data.
 * </pre>
 * After sending, a single result byte is read back.
 */
public class FrameSender extends ChannelBase {
	private FrameSource source;	
	private EventBus bus;

	private int state = STATE_SEND;

	public FrameSender(){
		bus = new EventBus();
	}
	public FrameSender(FrameSource src){
		this();
		setSource(src);
	}
	
	public void setSource(FrameSource src){
		this.source = src;
	}
	
	/**
	 * @return the bus that this sender posts its status events on
	 */
	public EventBus getBus(){
		return bus;
	}
	
	protected boolean hasTimestamp(){
		return true;
	}
	
	protected boolean isChecksumEnabled(){
		return true;
	}
	
	protected int computeChecksum(long timestamp, byte[] data){
		ByteAccumulator acc = new ByteAccumulator();
		acc.update(Digest.toBytes(timestamp));
		acc.update(data);
		
		return acc.value();
	}

	protected static final int STATE_SEND = 0;
	protected static final int STATE_ACK = 1;
	protected static final int STATE_TERMINATED = 2;
	protected static final int STATE_FAILED = 3;
	
	protected int process() throws ProtocolException {
		runStateMachine(0);
		return STATE_SEND;
	}

	protected synchronized void runStateMachine(int eventType) 
	throws ProtocolException{
		if(source == null)
			return;		

		switch(state){	
		default: // do nothing by default
			break;
		case STATE_SEND:
			byte[] data = null;
			try {
				data = source.readPayload();
			} catch(ProtocolException ex){
				state = STATE_FAILED;
				this.setSuccess(false);
				setDone(true);
				dispatch(new StatusEvent(this, 
					13, ex.getMessage()));
				throw ex;
			}
			if(data == null){
				state = STATE_FAILED;
				this.setSuccess(false);
				setDone(true);
				String msg = strings[0];
				dispatch(new StatusEvent(this, 
					12, msg));
				throw new ProtocolException(msg);
			}
			
			if(data.length > source.getMaxSize()){
				state = STATE_FAILED;
				this.setSuccess(false);
				setDone(true);
				String msg = strings[1];
				dispatch(new StatusEvent(this, 12,msg));
				throw new ProtocolException(msg);
			}

			/*
			 * The checksum covers the frame's timestamp and data and is
			 * transmitted first
			 */
			if(isChecksumEnabled()){
				long timestamp = 1248; // used when no timestamp is sent
				if(hasTimestamp())
					timestamp = source.getTimestamp();
				int crc = computeChecksum(timestamp, data);
				
				byte[] crcbuf = Digest.toBytes(crc);
				write(crcbuf);
				
				dispatch(new StatusEvent(this, -1,
					new Integer(crc)));
			}
			
			/*
			 * Write timestamp
			 */
			if(hasTimestamp()){
				long timestamp = source.getTimestamp();
				byte[] ts = Digest.toBytes(timestamp);
				write(ts);
				dispatch(new StatusEvent(this, 0,
					new Long(timestamp)));
			}
			
			/*
			 * Write length
			 */
			byte[] length = Digest.toBytes(data.length);
			write(length);
			dispatch(new StatusEvent(this, 1,
				new Integer(data.length)));
			
			/*
			 * Data
			 */
			write(data);
			dispatch(new StatusEvent(this, 2,
				new Integer(data.length)));
			dispatch(new StatusEvent(this, 3,
				new Integer(data.length)));

			state = STATE_ACK;
			// falls through to check for the result byte right away
		case STATE_ACK:
			// wait for result code byte
			if(available() >= 1){
				byte[] ack = read(1);

				if(Digest.arraysEqual(AckCode.SUCCESS, ack)){
					setDone(true);
					setSuccess(true);

					state = STATE_TERMINATED;
					dispatch(new StatusEvent(this, 4, null));
				} else {
					state = STATE_FAILED;
					setDone(true);
					setSuccess(false);
					dispatch(new StatusEvent(this, 5, null));
				}
			}
			break;
		}
	}
	
	protected void dispatch(Event e){
		bus.post(e);
	}
	
	private static String[] strings;

	static {
		strings = new String[2];
		strings[0] = "".intern();
		strings[1] = "".intern();
	};
}
