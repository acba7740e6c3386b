/*
 * Layout that shows a service station's name, address and zip code. After inflation it finds its
 * three text views and gives them fonts from FontManager. setContent fills the views from a
 * ServiceStationModel and keeps that model for getServiceStationModel.
 */
package dk.prineria.stempelkort.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.prineria.stempelkort.R;
import dk.prineria.stempelkort.models.ServiceStationModel;
import dk.prineria.stempelkort.utils.FontManager;

public class ServiceStationInfoWindowView extends RelativeLayout {
	private ServiceStationModel serviceStationModel;
	private TextView name, address, zipCode;
	private FontManager fm;
	
	public ServiceStationInfoWindowView(Context context) {		
		super(context);		
	}
	
    public ServiceStationInfoWindowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    /**
     * Child views can be found only after inflation ends, so the lookups and font setup happen
     * here. setContent uses these fields and needs this step to have run first.
     */
    protected void onFinishInflate() {
    	super.onFinishInflate();
    	fm = FontManager.getInstance(getContext());
    	name = (TextView) findViewById(R.id.iwName);
    	name.setTypeface(fm.getFuturaBold());
    	address = (TextView) findViewById(R.id.iwAddress);
    	address.setTypeface(fm.getFutura());
    	zipCode = (TextView) findViewById(R.id.iwZipCode);
    	zipCode.setTypeface(fm.getFutura());
    }
	

    
    public ServiceStationInfoWindowView setContent(ServiceStationModel ssModel) {
    	this.serviceStationModel = ssModel;
    	name.setText(ssModel.getName());
    	address.setText(ssModel.getAddress());
    	zipCode.setText(ssModel.getZipCode());
    	invalidate();
    	// Returns itself so a caller can fill the view and hand it on in one expression.
    	return this;
    }
    
    public ServiceStationModel getServiceStationModel() {
    	return serviceStationModel;
    }
    

}
