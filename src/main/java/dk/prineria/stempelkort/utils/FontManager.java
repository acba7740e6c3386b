/*
 * Loads four typefaces from asset font files once and hands the same Typeface objects to every
 * caller through a lazily created shared instance. All asset reading happens in the constructor,
 * so only the first getInstance call does any work.
 */
package dk.prineria.stempelkort.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

public class FontManager
{
	private static FontManager instance;
	
	private final Typeface techno;
	private final Typeface futura;
	private final Typeface futuraBold;
	private final Typeface wendy;

	private FontManager(Context context)
	{
		AssetManager mgr = context.getAssets();
		techno = Typeface.createFromAsset(mgr, "techno.ttf");		
		futura = Typeface.createFromAsset(mgr, "Futura.ttc");
		futuraBold = Typeface.createFromAsset(mgr,  "futura-cond-bold.ttf");
		wendy = Typeface.createFromAsset(mgr, "wendy_lp_bold.ttf");
	}
	
	public static FontManager getInstance(Context context)
	{
		// Only the context from the first call is used; later calls ignore their argument and
		// return the stored instance.
		if (instance == null) instance = new FontManager(context);
		return instance;
	}

	public Typeface getTechno()
	{
		return techno;
	}

	public Typeface getFutura()
	{
		return futura;
	}
	
	public Typeface getFuturaBold()
	{
		return futuraBold;
	}
	
	public Typeface getWendy()
	{
		return wendy;
	}	

}
