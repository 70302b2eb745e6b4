package app.chart.view;

import java.util.Optional;

import javafx.scene.image.Image;

/**
 * Item for selection in {@link ChoiceModel}
 */
public class ChoiceItem {
	/**
	 * Every field may be null; the getters wrap them in Optional, so null reads as absent.
	 */
	private String name;
	private Image image;
	private String tooltip;

	/**
	 * Free payload for callers; ItemBar never reads it.
	 */
	private Object data;
	/**
	 * Leaves every field null, so each getter returns an empty Optional.
	 */
	public ChoiceItem(){

	}

	public ChoiceItem(String name) {
		super();
		this.name = name;
	}

	public ChoiceItem(String name, Image image) {
		super();
		this.name = name;
		this.image = image;
	}

	public ChoiceItem(String name, Image image, String tooltip){
		super();
		this.name = name;
		this.image = image;
		this.tooltip = tooltip;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name){
		this.name = name;
	}

	/**
	 * @param image the image to set
	 */
	public void setImage(Image image){
		this.image = image;
	}

	/**
	 * @param tooltip the tooltip to set
	 */
	public void setTooltip(String tooltip){
		this.tooltip = tooltip;
	}

	/**
	 * @return the name
	 */
	public Optional getName(){
		return Optional.ofNullable(name);
	}

	/**
	 * @return the image
	 */
	public Optional getImage(){
		return Optional.ofNullable(image);
	}

	/**
	 * @return the tooltip
	 */
	public Optional getTooltip(){
		return Optional.ofNullable(tooltip);
	}

	public Object getData(){
		return data;
	}
	
	public void setData(Object data){

		this.data = data;
	}

}
