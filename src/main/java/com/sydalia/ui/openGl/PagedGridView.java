/*
 * Lays out items from a PageAdapter as a card grid, a vertical column of thumbnails, or (in page
 * mode) cards carrying title textures. setBounds fixes the view rectangle, buildSlots makes up to
 * six scattered stack slots, and buildPageItems and buildThumbItems compute each item's target
 * position. Items covered by a slot also get a starting pose near the view centre, so setBounds
 * and buildSlots should run before buildPageItems. Selection lives both in each item's selected
 * flag and in an ascending index list that indexOfSorted searches.
 */
package com.sydalia.ui.openGl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public final class PagedGridView {
	/**
	 * These are not final, so assigning one changes every layout computed after that.
	 */
	public static int KIND_NORMAL  = 0;
	public static int KIND_SINGLE  = 1;
	public static int KIND_DOUBLE  = 2;
	public static int TYPE_DEFAULT = 0;
	/**
	 * Has the same value as KIND_SINGLE, but buildPageItems writes it to an item's type field, not
	 * its kind.
	 */
	public static int KIND_ACTIVE =1;
	
	public static int MODE_GRID = 0;
	public static int MODE_THUMBS = 1;
	public static int MODE_PAGES = 2;

	/**
	 * Layout sizes in unscaled units. The code multiplies them by MainGlView.density at each use,
	 * except BORDER_WIDTH, which only sets PageItem's default scale.
	 */
	public static float LABEL_HEIGHT = 30;
	public static float ITEM_WIDTH = 96;
	public static float ITEM_HEIGHT = 72;
	public static float THUMB_SIZE = 32;
	public static float ITEM_SPACING = 40;
	public static float BORDER_WIDTH = 5.2f;		        		

    public class SelectableItem {
    	public boolean selected = false;
    	public int type = TYPE_DEFAULT;
    }

    /**
     * One position in the central stack. buildPageItems adds offsetY to the horizontal start,
     * subtracts tilt from the vertical start, and copies speed into the starting scale.
     */
    public class GridSlot {
		public float minX;
		public float minY;
		public float depth;
		public float scale = 0.7f;
		public boolean flipped = false;        			        			
		public boolean visible = false;
		public float offsetX = 0.0f;
		public float offsetY = 0.0f;
		public float tilt = 0.0f;
		public float speed = 0.0f;
		public float damping = 0.0f;
		public float spin =0.0f;
		public PageEntry entry = null;
		public boolean dirty = false;
    }

	public class PageItem extends SelectableItem {
		public boolean loaded = false;
		public float posX;
		public float posY;
		public float alpha;
        public TextTexture texture = null;
		public boolean pressed = false;
		public int kind = KIND_NORMAL;		
		
		public boolean hidden = false;

		public float left = 0;
		public float top = 0;
		public float scale = BORDER_WIDTH;
		public float rotation = 0.0f;
		public float depth  = 0.0f;

        public PageEntry page = null;

        /**
         * Hit box of ITEM_WIDTH by ITEM_HEIGHT scaled by density from posX/posY, edges inclusive.
         * At density 2 it covers 192 by 144 pixels.
         */
        public boolean containsPoint(int x, int y) {
            float x1=posX;
            float x2=posX+PagedGridView.ITEM_WIDTH * MainGlView.density;
            float y1=posY;
            float y2=posY+PagedGridView.ITEM_HEIGHT * MainGlView.density;
            if (x <x1 || y<y1 || x> x2 || y>y2) return false;
            else return true;
        }
	}	

    public class ThumbItem extends SelectableItem {
        public float slotX;
        public float slotY;
        public float slotLeft;
        public float slotRotation;
        public boolean loaded = false;
        public PageEntry image = null;
        TextTexture texture = null;

        public void release() {
        	if (texture!=null) texture.release();
        }
        /**
         * Returns false until a texture exists. The width follows the texture's aspect at a height
         * of THUMB_SIZE*density, so at density 1 a 128x32 texture gives a 128-wide box.
         */
        public boolean containsPoint(int x, int y) {
        	if (this.texture == null) return false;
        	float x1 = this.slotX;
            float x2 = this.slotX+this.texture.width*THUMB_SIZE * MainGlView.density/this.texture.getHeight();
            float y1 = this.slotY;
            float y2=this.slotY+THUMB_SIZE * MainGlView.density;
            if (x <x1 || y<y1 || x> x2 || y>y2) return false;
            else return true;
        }
    }

	private static final TextTexture.Style pageButtonStyle = new TextTexture.Style();

	private static final TextTexture.Style titleStyle = new TextTexture.Style();
	private static final TextTexture.Style selectedStyle = new TextTexture.Style();

    public final static TextTexture.Style thumbStyle = new TextTexture.Style();

    public final static TextTexture.Style pageStyle = new TextTexture.Style();

	static {
		// All style values are read once, at class initialisation, so MainGlView.density must be
		// set before then. A density below 1.5 gets 128x32 bitmaps, otherwise 256x64.
		pageButtonStyle.alignment = 3;
		pageButtonStyle.textSize = 16 * MainGlView.density;
		pageButtonStyle.bold = true;
		pageButtonStyle.bitmapWidth = (MainGlView.density < 1.5f) ? 128 : 256;
		pageButtonStyle.bitmapHeight = (MainGlView.density < 1.5f) ? 32 : 64;
		pageButtonStyle.verticalAlignment = 3;
		pageButtonStyle.colorIndex = 0;
		
		titleStyle.alignment = 1;
		titleStyle.bitmapWidth = (MainGlView.density < 1.5f) ? 128 : 256;
		titleStyle.bitmapHeight = (MainGlView.density < 1.5f) ? 32 : 64;
		titleStyle.verticalAlignment = 3;
		titleStyle.textSize = 16 * MainGlView.density;
		titleStyle.bold = true;
		titleStyle.colorIndex = 0;
		
		selectedStyle.alignment = 1;
		selectedStyle.textSize = 12 * MainGlView.density;
		selectedStyle.bitmapWidth = (MainGlView.density < 1.5f) ? 128 : 256;
		selectedStyle.bitmapHeight = (MainGlView.density < 1.5f) ? 32 : 64;
		selectedStyle.textSize = 12 * MainGlView.density;
		selectedStyle.colorIndex = 0;
		
		thumbStyle.alignment = 3;
		thumbStyle.bitmapHeight = (MainGlView.density < 1.5f) ? 32 : 64;
		thumbStyle.textSize = 32 * MainGlView.density;
		thumbStyle.colorIndex = 1;

		pageStyle.alignment = 3;
		pageStyle.textSize = 16 * MainGlView.density;
		pageStyle.bold = true;
		pageStyle.bitmapWidth = (MainGlView.density < 1.5f) ? 128 : 256;
		pageStyle.bitmapHeight = (MainGlView.density < 1.5f) ? 32 : 64;
		pageStyle.verticalAlignment = 3;
		pageStyle.colorIndex = 1;
	};
	
    /**
     * Edges are inclusive. viewTop already includes the label offset that setBounds adds, so the
     * strip above it is outside the view.
     */
    public boolean containsPoint(int x, int y) {
        float x1=viewLeft;
        float x2=viewLeft+viewWidth;
        float y1=viewTop;
        float y2=viewTop+viewHeight;
        if (x <x1 || y<y1 || x> x2 || y>y2) return false;
        return true;
    }

	public void invalidate() {
		needsLayout = true;
		animating = false;
	}
	
	/**
	 * Releases the textures but leaves the references in the items and fields.
	 */
	public void releaseTextures() {
		if (this.loadedTexture!=null) this.loadedTexture.release();
		if (this.thumbItems != null)  {
			for (int i=0; i<this.thumbItems.size(); i++) {							
				TextTexture t = this.thumbItems.get(i).texture;
				if (t!=null) t.release();
			}
		}
		// Only page mode creates page item textures in buildPageItems, so the page list is walked
		// only in that mode.
		if (this.mode == MODE_PAGES && this.pageItems != null)  {
			for (int i=0; this.pageItems!=null && i<this.pageItems.size(); i++) {											
				TextTexture t = this.pageItems.get(i).texture;
				if (t!=null) t.release();
			}
		}
	}

	private String texturePath;
	private TextTexture loadedTexture;

	public int mode = MODE_GRID;
	public int selectedIndex = -1;

	public ArrayList<Integer> selectedIndices = new ArrayList<Integer>();
	
	public boolean needsLayout = false;
	public boolean animating = false;	
	
	public float scrollFriction = 0.3f;
	public float scrollOffset = 0;
	
	private PageAdapter adapter = null;
	
	float viewLeft = 0;
	float viewTop = 0;
	float viewWidth = 0;
	float viewHeight = 0;
	float viewScale = 0;	

    public ArrayList<GridSlot> slots = new ArrayList<GridSlot>();
    public ArrayList<PageItem> pageItems = new ArrayList<PageItem>(); //grid items
    public ArrayList<ThumbItem> thumbItems = new ArrayList<ThumbItem>();

	/**
	 * Binary search over an ascending list, called with inclusive bounds 0 and size-1. For [2,5,9]
	 * and 9, the midpoint 1 holds 5, so the search recurses to (2,2) and returns 2. A one-index
	 * range is returned without comparison, so callers must only look up values they know are
	 * present.
	 */
	public int indexOfSorted(ArrayList<Integer> selected, int val, int start, int end) {
		int res = end-start;
		if (res == 0) return start; //answer = start
		else {

			int i = 0;
			if (res % 2 == 0)
				i = res / 2 + start;
			else
				i = res / 2 + start;

			int selected_i = selected.get(i);
			if (val == selected_i)
				return i;
			else if (val > selected_i)
				return indexOfSorted(selected, val, i+1, end);
			else
				return indexOfSorted(selected, val, start, i-1);
		}		
	}

	/**
	 * Keeps the given list ascending, because removal depends on indexOfSorted. The index is
	 * appended without checking whether it is already there.
	 */
	public void setSelectedAt(boolean val, int i, ArrayList<Integer> selected) {
		SelectableItem item = null;
		if (mode == MODE_THUMBS) {
			item = this.thumbItems.get(i);								
		}
		else if (mode == MODE_GRID){
			item = this.pageItems.get(i);								
		} 
		else if (this.pageItems != null){
			item = this.pageItems.get(i);								
		} 
		else if (this.thumbItems != null){
			item = this.thumbItems.get(i);								
		} 
		item.selected = val;				
		if (val) {
			selected.add(i);
			// Full re-sort after each add, in natural Integer order.
			Collections.sort(selected, new Comparator() {	
				@Override
				public int compare(Object o1, Object o2) {					
					return compareValues((Integer)o1, (Integer)o2);
				}
				public int compareValues(Integer a, Integer b) {
					//0 if equal .. //positive if a is bigger .. //negative if b is big
					return a.compareTo(b); 
				}
			});
		}
		else {
			// Relies on i being in the list; the index found is removed by position.
			int ind = indexOfSorted(selected, i, 0, selected.size()-1);				
			selected.remove(ind);
		}	
	}

	/**
	 * Resolves the item only in thumb or grid mode, then flips its flag and adds or removes i
	 * exactly as setSelectedAt does.
	 */
	public void toggleSelection(int i, ArrayList<Integer> selected) {
		SelectableItem item =null;
		if (mode == MODE_THUMBS) {
			item = this.thumbItems.get(i);								
		}
		else if (mode == MODE_GRID){
			item = this.pageItems.get(i);								
		}

		item.selected = !item.selected;				
		if (item.selected) {
			selected.add(i);
			Collections.sort(selected, new Comparator() {
				@Override
				public int compare(Object o1, Object o2) {					
					return compareValues((Integer)o1, (Integer)o2);
				}
				public int compareValues(Integer a, Integer b) {
					//0 if equal .. //positive if a is bigger .. //negative if b is big
					return a.compareTo(b);
				}});				
			}
		else {
			int ind = indexOfSorted(selected, i, 0, selected.size()-1);					
			selected.remove(ind);
		}
	}

	/**
	 * Sets the flag on each item whose index is listed, without changing the list itself.
	 */
	public void setAllSelected(boolean val, ArrayList<Integer> selected) {
		if (mode == MODE_THUMBS) {
			for (int j=0; j<selected.size(); j++) {
				Integer i = selected.get(j);
				this.thumbItems.get(i).selected = val;
			}
		}
		else if (mode == MODE_GRID){
			for (int j=0; j<selected.size(); j++) {
				Integer i = selected.get(j);
				this.pageItems.get(i).selected = val;
			}
		}	
	}
	
	/**
	 * Rebuilds only when the item count differs from the adapter count, so the same count with
	 * different entries keeps the old items.
	 */
	public void buildThumbItems(float width, float height) {
		if (adapter == null) return;
    	
        int entries = adapter.getCount();
    	if (thumbItems == null) thumbItems = new ArrayList<ThumbItem>();
        if (thumbItems.size() != entries) {          	
			thumbItems.clear();			
			for (int i=0; i<entries; i++) {				
				ThumbItem page = new ThumbItem();
				thumbItems.add(page);
						page.image = adapter.getItem(i);
						
						page.slotX = 0;
						// Stacks thumbs vertically 40 density units apart, offset by 8/2 units
						// within each row. At density 1, i=2 gives slotLeft 130 and slotY 134.
						page.slotLeft = 45 * MainGlView.density + 5 * MainGlView.density + (i)  * ITEM_SPACING * MainGlView.density;
						page.slotY =  page.slotLeft + (ITEM_SPACING - THUMB_SIZE) * MainGlView.density/2;
						page.slotRotation = 0f;
				}
			}					
    }

	/**
	 * Like buildThumbItems, it rebuilds only on a count change, releasing old textures first. Only
	 * page mode gives items a title texture and marks them loaded.
	 */
	public void buildPageItems(float width, float height) {
		if (adapter == null) return;
    
		int entries = adapter.getCount();
		if (pageItems == null) pageItems = new ArrayList<PageItem>();
		if (pageItems.size() != entries) {
			
			for (int p=0; p<pageItems.size(); p++) {
				PageItem page = pageItems.get(p);
				if (page.texture != null)
					page.texture.release();
			}
			pageItems.clear();
			// Cards include 20 units of padding. Page mode adds LABEL_HEIGHT to the card height,
			// so at density 1 it is 122 instead of 92.
			float cardWidth = (ITEM_WIDTH + 20) * MainGlView.density;
			float cardHeight = (ITEM_HEIGHT + 20) * MainGlView.density;
			
			if (this.mode == PagedGridView.MODE_PAGES) {
				cardHeight += (LABEL_HEIGHT * MainGlView.density);
				// Fits as many whole cards per row as possible and shares the leftover width
				// equally among side+1 gaps. width must be at least one card wide, or count is 0
				// and i % count throws.
				float side = (float)Math.floor(width/cardWidth);										
				float margin = (width - side * cardWidth) / (side + 1);						
				int count = (int)side;
														
				for (int i=0; i<entries; i++) {				
					PageItem page = new PageItem();					
					page.type = PagedGridView.KIND_ACTIVE;								
					
					page.kind = PagedGridView.KIND_DOUBLE;
					pageItems.add(page);
					float XMid = (viewLeft+ viewWidth/2);
					float YMid = (viewTop+ viewHeight/2);					
					
					// Items that have a slot start at the view centre plus that slot's offsets,
					// invisible, with the slot's speed as their scale.
					if (i< slots.size()) {												
						GridSlot slot = slots.get(i);
						page.left = XMid + slot.offsetY - ITEM_WIDTH  * MainGlView.density/2;
						page.top = YMid - slot.tilt -ITEM_HEIGHT * MainGlView.density/2;
						page.scale = slot.speed;
					    page.alpha = 0;
					}
					else
						page.alpha = 0;
																
					PageEntry p = adapter.getItem(i);				
					page.page = p;
					
					page.loaded = true;
					page.texture = new TextTexture(p.title, pageButtonStyle);
					page.texture.setPadding(20 * MainGlView.density);									
					
					int X = i % count;
					int Y = i / count;
					
					// At density 1 and width 480: 4 cards per row, margin 3.2, so i=5 (column 1,
					// row 1) gets posX 132.4 and, in page mode, posY 168.4.
					page.posX = (X + 1) * margin + X * cardWidth + 10 * MainGlView.density; 					
					page.posY = (Y + 1) * margin + Y * cardHeight + 10 * MainGlView.density + LABEL_HEIGHT * MainGlView.density;	
					//go to correct depth, scale
					if (i < slots.size()) {												
						page.rotation = 0.3f;
					}
					else {
						// Items beyond the slots start just off their grid target at scale 0.2.
						page.left = page.posX + 0.4f;
						page.top = page.posY + 0.4f;
						page.scale = 0.2f;
						page.rotation= 0.3f;
					}
				}
			}
			else {				
				float side = (float)Math.floor(width/cardWidth);
				float margin = (width - side * cardWidth) / (side + 1);						
				int count = (int)side;
				
				for (int i=0; i<entries; i++) {					
					PageItem page = new PageItem();												
					pageItems.add(page);														
					
					if (i< slots.size()) {												
						GridSlot slot = slots.get(i);
						page.left = (viewLeft+ viewWidth/2) + slot.offsetY - ITEM_WIDTH  * MainGlView.density/2;
						page.top = (viewTop+ viewHeight/2) - slot.tilt -ITEM_HEIGHT * MainGlView.density/2;
						page.scale = slot.speed;
					    page.alpha = 0;
					}
					else
						page.alpha = 0;
																
					PageEntry p = adapter.getItem(i);				
					page.page = p;
					
					int X = i % count;
					int Y = i / count;
					
					page.posX = (X + 1) * margin + X * cardWidth + 10 * MainGlView.density; 					
					page.posY = (Y + 1) * margin + Y * cardHeight + 10 * MainGlView.density + LABEL_HEIGHT * MainGlView.density;	
					//go to correct depth, scale
					if (i < slots.size()) {												
						page.rotation = 0.3f;
					}
					else {
						page.left = page.posX + 0.4f;
						page.top = page.posY + 0.4f;
						page.scale = 0.2f;
						page.rotation= 0.3f;
					}
					
				}
			}
		}					
    } //buildItems

	/**
	 * Builds at most six slots with scales falling from 1.2 to 0.7, rebuilding only when the slot
	 * count changes. Later slots get random offsets, so a rebuild moves them.
	 */
	public void buildSlots() {
   		if (adapter == null) return;
   		int pages = adapter.getCount(); 
   		// Caps the stack at 6; fewer pages give fewer slots.
   		int count = (pages >=6) ? 6 : pages;  
   		if (this.slots.size() != count) {
			slots.clear();				
			if (this.mode == PagedGridView.MODE_PAGES) {			
				for (int i=0; i<count; i++) {	
					GridSlot slot = new GridSlot();				
					slots.add(slot);
						
					slot.entry = adapter.getItem(i);
					// Gives -0.01 per index. buildPageItems uses this value as the item's starting
					// scale.
					slot.speed = -i * 0.01f;
					slot.minX = -ITEM_WIDTH  * MainGlView.density/2;
					slot.minY = ITEM_HEIGHT * MainGlView.density/2;
	
					if (i == 0) {
						if (count == 1){
							slot.tilt = -12 * MainGlView.density * LayoutMetrics.scale;
						}
						else {
							slot.tilt = -12 * MainGlView.density * LayoutMetrics.scale;
						}
						 slot.scale = 1.2f;
					}
					else if (i == 1) {
						slot.offsetX = 0.0f;
						slot.offsetY = -36 * MainGlView.density * LayoutMetrics.scale;
						slot.tilt = +20 * MainGlView.density * LayoutMetrics.scale;
						 slot.scale = 1.1f;
					}
					else if (i == 2) {
						slot.offsetX = 0.0f;
						slot.offsetY = 36 * MainGlView.density * LayoutMetrics.scale;
						slot.tilt = 20 * MainGlView.density * LayoutMetrics.scale;
						slot.scale = 1.0f;
					}
					else if (i == 3) {
						// Math.random is in [0,1), so offsetX falls in (-15,15] without density,
						// offsetY in ±36*density*scale, and tilt in (-4.8,19.2]*density*scale.
						slot.offsetX = 30 * (0.5f - (float)Math.random()) ;
						slot.offsetY = 72 * MainGlView.density * (0.5f - (float)Math.random()) * LayoutMetrics.scale;
						slot.tilt = 24 * MainGlView.density * (0.8f - (float)Math.random()) * LayoutMetrics.scale;
						//make disorderly
						slot.scale = 0.9f;
					}
					else if (i == 4) {
						slot.offsetX = 30 * (0.5f - (float)Math.random()) ;
						slot.offsetY = 72 * MainGlView.density * (0.5f - (float)Math.random()) * LayoutMetrics.scale;
						slot.tilt = 24 * MainGlView.density * (0.8f - (float)Math.random()) * LayoutMetrics.scale;
						//make disorderly
						slot.scale = 0.8f;
					}
					else if (i == 5) {						
						slot.offsetX = 30 * (0.5f - (float)Math.random()) ;
						slot.offsetY = 24 * MainGlView.density * (0.5f - (float)Math.random()) * LayoutMetrics.scale;
						slot.tilt = 24 * MainGlView.density * (0.8f - (float)Math.random()) * LayoutMetrics.scale;
						//make disorderly
						slot.scale = 0.7f;
					}
				}
			}
			else {
				for (int i=0; i<count; i++) {					
					GridSlot slot = new GridSlot();				
					slots.add(slot);
						
					slot.entry = adapter.getItem(i);
					slot.speed = -i * 0.01f;
					slot.minX = -ITEM_WIDTH  * MainGlView.density/2;
					slot.minY = ITEM_HEIGHT * MainGlView.density/2;
	
					if (i == 0) {
						// In grid mode a lone slot sits untilted, while page mode tilts it either
						// way.
						if (count == 1){
							slot.tilt = 0;
						}
						else {
							slot.tilt = -12 * MainGlView.density * LayoutMetrics.scale;
						}
						 slot.scale = 1.2f;
					}
					else if (i == 1) {
						slot.offsetX = (0.5f - (float)Math.random()) * (30.0f);
						slot.offsetY = -72 * MainGlView.density * (0.5f - (float)Math.random()) * LayoutMetrics.scale;
						slot.tilt = 24 * MainGlView.density * (0.8f - (float)Math.random()) * LayoutMetrics.scale;
						 slot.scale = 1.1f;
					}
					else if (i == 2) {
						slot.offsetX = (0.5f - (float)Math.random()) * (30.0f);
						slot.offsetY = -72 * MainGlView.density * (0.5f - (float)Math.random()) * LayoutMetrics.scale;
						slot.tilt = 24 * MainGlView.density * (0.8f - (float)Math.random()) * LayoutMetrics.scale;
						slot.scale = 1.0f;
					}
					else if (i == 3) {
						slot.offsetX = 30 * (0.5f - (float)Math.random()) ;
						slot.offsetY = 72 * MainGlView.density * (0.5f - (float)Math.random()) * LayoutMetrics.scale;
						slot.tilt = 24 * MainGlView.density * (0.8f - (float)Math.random()) * LayoutMetrics.scale;
						//make disorderly
						slot.scale = 0.9f;
					}
					else if (i == 4) {
						slot.offsetX = 30 * (0.5f - (float)Math.random()) ;
						slot.offsetY = 72 * MainGlView.density * (0.5f - (float)Math.random()) * LayoutMetrics.scale;
						slot.tilt = 24 * MainGlView.density * (0.8f - (float)Math.random()) * LayoutMetrics.scale;
						//make disorderly
						slot.scale = 0.8f;
					}
					else if (i == 5) {						
						slot.offsetX = 30 * (0.5f - (float)Math.random()) ;
						slot.offsetY = 24 * MainGlView.density * (0.5f - (float)Math.random()) * LayoutMetrics.scale;
						slot.tilt = 24 * MainGlView.density * (0.8f - (float)Math.random()) * LayoutMetrics.scale;
						//make disorderly
						slot.scale = 0.7f;
					}
				}
			}
		}							
	}
	/**
	 * Shifts the top down by one label height, so at density 2 a y of 0 becomes a viewTop of 60.
	 */
	public void setBounds(float x, float y, float w, float h, float s) {
		viewLeft = x;
		viewTop = y;
		viewTop += LABEL_HEIGHT * MainGlView.density;
		viewWidth= w;
		viewHeight = h;
		viewScale = s;
	}

	/**
	 * Drops the texture path and any loaded texture, since both belong to the previous adapter.
	 */
	public void setAdapter(PageAdapter adapter) {		
		this.adapter = adapter;
		this.texturePath = null;
		if (this.loadedTexture != null) this.loadedTexture.release();
		this.loadedTexture = null;
	}

	public PageAdapter getAdapter() {
		return this.adapter;
	}

    /**
     * Returns -1 for an empty list, 0 when the last item's bottom is above the view bottom, and
     * otherwise a negative value equal to 10 times the overrun divided by the height.
     */
    public float computeScrollRatio(MainGlView view) {
        if (this.mode == MODE_GRID) {
	        ArrayList<PageItem> list = pageItems;
	        if (list==null || list.isEmpty()) return -1;
	        float height =view.getHeight();
	        PageItem d = list.get(list.size()-1);
	        // At density 1 with height 800 and last posY 1000, underScrolledBy is
	        // 800-1000-82=-282, so the ratio is -3.525.
	        float underScrolledBy = height - d.posY - MainGlView.density * (ITEM_HEIGHT + 10);
            float scrollY = underScrolledBy;
            float ratioScroll = scrollY*2.0f*5.0f/height;
            if (ratioScroll > 0) return 0;//top
            return ratioScroll;
        }
        else if (this.mode == MODE_THUMBS){ //thumb mode
	        ArrayList<ThumbItem> list = thumbItems;
	        // The thumb bottom includes THUMB_SIZE and a 45-unit margin, both scaled by density.
	        if (list.size() == 0) return -1;
            float height =view.getHeight();
            ThumbItem d = list.get(list.size()-1);
            float underScrolledBy = height - d.slotY - THUMB_SIZE*MainGlView.density - 45*MainGlView.density;
            float scrollY = underScrolledBy;
            float ratioScroll = scrollY*2.0f*5.0f/height;
            if (ratioScroll > 0) return 0;//top
            return ratioScroll;
        }
        // Page mode has no scroll ratio and always reports 0.
        return 0;
	}
	
	public String getTexturePath() {
		return texturePath;
	}
	
	/**
	 * Releases the loaded texture when its path no longer matches the adapter's path. This needs a
	 * non-null adapter whenever a texture is loaded.
	 */
	public void refreshTexture() {
		if (loadedTexture != null && !loadedTexture.getPath().equals(adapter.path)) { 
			loadedTexture.release();
			loadedTexture = null; //invalidate
		}
	}	
}
