import com.nokia.mid.sound.Sound;

public class SoundManager {
	
	FighterCanvas canvas = null;
	
	Sound firstSound;
	Sound secondSound;
	Sound thirdSound;
	Sound fourthSound;
	
	public SoundManager(FighterCanvas canvas){
		super();
		
		// A failure stops loading at that sound; it and all later sound fields stay null.
		try {
			this.canvas = canvas;

			firstSound = createSound(0, Sound.FORMAT_TONE);
			secondSound = createSound(1, Sound.FORMAT_TONE);
			thirdSound = createSound(2, Sound.FORMAT_TONE);
			fourthSound = createSound(3, Sound.FORMAT_TONE);

		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}
	
	public Sound createSound(int position, int format) throws Exception {
		
		String pathRes = "/1";
		int type = 5;
		// The sounds are stored back to back; the offset is the sum of the preceding lengths
		int[] lengths =new int[]{17, 18, 22, 25};
		int offset = 0;
		// Position 2: offset 17 + 18 = 35, length 22; valid positions are 0 to 3.
		for (int i = 0; i < position; i++) {
			offset = offset + lengths[i];
		}
		byte[] data = canvas.readResourceBytes(pathRes, type, offset, lengths[position]);
		return new Sound(data, format);
		}
	
	public void stopAll() {
		
		firstSound.stop();		
		secondSound.stop();
		thirdSound.stop();
		fourthSound.stop();
	}
	
	public void playFirstSound() {
		playSound(firstSound);
	}

	public void playSecondSound() {
		// Unlike the first and fourth sounds, this one stops the others before playing.
		stopAll();
		playSound(secondSound);
	}
	
	public void playThirdSound() {
		stopAll();
		playSound(thirdSound);
	}
	
	public void playFourthSound() {
		playSound(fourthSound);
	}
	
	public void playSound(Sound sound){
		if (sound.getState() != Sound.SOUND_PLAYING) {
			sound.play(1);
		}
	}
}
