import com.nokia.mid.sound.Sound;

public class SoundManager {
	
	FighterCanvas canvas = null;
	
	Sound moveSound;
	Sound hitSound;
	Sound selectSound;
	Sound blockSound;
	
	public SoundManager(FighterCanvas canvas){
		super();
		
		// A failure stops loading at that sound; it and all later sound fields stay null.
		try {
			this.canvas = canvas;

			moveSound = createSound(0, Sound.FORMAT_TONE);
			hitSound = createSound(1, Sound.FORMAT_TONE);
			selectSound = createSound(2, Sound.FORMAT_TONE);
			blockSound = createSound(3, Sound.FORMAT_TONE);

		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}
	
	public Sound createSound(int position, int format) throws Exception {
		
		String pathRes = "/1";
		int decodeKey = 5;
		// The sounds are stored back to back; the offset is the sum of the preceding lengths
		int[] lengths =new int[]{17, 18, 22, 25};
		int offset = 0;
		// Position 2: offset 17 + 18 = 35, length 22; valid positions are 0 to 3.
		for (int i = 0; i < position; i++) {
			offset = offset + lengths[i];
		}
		byte[] data = canvas.readResourceBytes(pathRes, decodeKey, offset, lengths[position]);
		return new Sound(data, format);
		}
	
	public void stopAll() {
		
		moveSound.stop();		
		hitSound.stop();
		selectSound.stop();
		blockSound.stop();
	}
	
	public void playMoveSound() {
		playSound(moveSound);
	}

	public void playHitSound() {
		// Unlike the move and block sounds, this one stops the others before playing.
		stopAll();
		playSound(hitSound);
	}
	
	public void playSelectSound() {
		stopAll();
		playSound(selectSound);
	}
	
	public void playBlockSound() {
		playSound(blockSound);
	}
	
	public void playSound(Sound sound){
		if (sound.getState() != Sound.SOUND_PLAYING) {
			sound.play(1);
		}
	}
}
