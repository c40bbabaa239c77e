package fr.calnevia.campanile.parsers;

import fr.calnevia.campanile.model.CreditCardType;
import fr.calnevia.campanile.webservices.Utilities;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for a rate-details document. Results sit in public fields, and allowedCcTypes keeps
 * growing, so use one instance per document.
 */
public final class RateDetailsXmlParser extends DefaultHandler {    
        
    // Status
    public String status;
    // CC req
    public boolean requiresCreditCard;
    public boolean requiresSeriesCode; // CVC security code
    // List of creditcards accepted
    public ArrayList<CreditCardType> allowedCcTypes;
    CreditCardType currentCreditCard;
    // Guarantee code
    public String guaranteeCode;
    // Several prices
    public String total;
    public String totalExVat;
    public String vat;
    // Terms and conditions AND Rate restrictions
    public String termsAndConditions;
    public String rateConditions;
    // City tax label 
    public String cityTaxLabel;
    
    // Stores temporarily a section (or few sections) of the XML between the open and close tag
    private StringBuilder text;

    
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attrs) 
    {    	
    	// Root node
    	if (localName.equals("RateDetailsResult"))
    	{
    		// Get status
    		status = attrs.getValue("status");
    	}
    	// Guarantees condition
    	else if (localName.equals("Guarantee")) 
    	{
    		// ccRequired must be present, since getValue returns null for a missing attribute and
    		// this would throw. The match is case sensitive.
    		requiresCreditCard = attrs.getValue("ccRequired").equals("true");
    		// Only check next if requiresCreditCard is true
    		if (requiresCreditCard) requiresSeriesCode = attrs.getValue("cvcRequired").equals("true");     		
    		
    		guaranteeCode = attrs.getValue("code");
    	}
    	// CC type (AMEX, MASTERCARD etc.)
    	else if (localName.equals("CreditCardType"))
    	{
    		// Create pool
    		if (allowedCcTypes == null) allowedCcTypes = new ArrayList<CreditCardType>(5);
    		// Create card
    		currentCreditCard = new CreditCardType();
    		// Get code (the natural equivalent of the word "id" here)
    		currentCreditCard.code = attrs.getValue("code");
    		// Add it to pool
    		allowedCcTypes.add(currentCreditCard);
    		// The card's description comes from its text, set at the end tag.
    		this.startText();
    	}
    	// each of the prices
    	else if (localName.equals("Total") || localName.equals("VAT") || localName.equals("TotalExVAT"))
    	{
    		this.startText();
    	}
    	// Text sections
    	else if (localName.equals("TermsAndConditions")  || localName.equals("RateTerms")
    				|| localName.equals("CityTaxLabel"))
    	{
    		this.startText();
    	}
    }
            

    @Override
    public void endElement(String uri, String localName, String qName) {
    	// currentCreditCard being non-null ensures the description goes to the card created by the
    	// matching start tag.
    	if(localName.equals("CreditCardType") && currentCreditCard != null) {
    		currentCreditCard.description = Utilities.unformatXml(this.text);
    		currentCreditCard = null;
    		text = null;
    	}
    	else if(localName.equals("Total")) {
    		// Prices are kept as raw text without unformatXml.
    		total = text.toString();
    		text = null;
    	}
    	else if(localName.equals("TotalExVAT")) {
    		totalExVat = text.toString();
    		text = null;
    	}
    	else if(localName.equals("VAT")) {
    		vat = text.toString();
    		text = null;
    	}
    	else if(localName.equals("TermsAndConditions")) {
    		termsAndConditions = Utilities.unformatXml(text);
    		text = null;
    	}
    	else if(localName.equals("RateTerms")) {
    		rateConditions = Utilities.unformatXml(text);
    		text = null;
    	}
    	else if(localName.equals("CityTaxLabel")) 
    	{
    		cityTaxLabel = Utilities.unformatXml(text);
    		text = null;
    	} 
    }

    
    @Override
    public void characters(char ch[], int start, int length) {
    	// If we are making a text element, we need to add text here
    	if(text != null ) this.text.append(ch, start, length);
    }
    
    // Starts collecting character data
    private void startText()
    {
    	this.text = new StringBuilder();
    }
}
