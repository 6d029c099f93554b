package com.sydalia.ui.openGl;

import android.opengl.GLES20;

import com.sydalia.ui.UiUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws one textured rectangle as two triangles from direct float buffers.
 */
public class QuadRenderer {            
	
	FloatBuffer vertexBuffer;
    FloatBuffer texCoordBuffer;    
    int vertexCount = 0;
    
    float offsetX = 0;
    float offsetY = 0;
    float offsetZ = 0;

    static float NDC_MAX = 5.0f;    
    static float NDC_MIN = -5.0f;

    float quadX;
    float quadY;
    float quadZ;
    float quadWidth;
    float quadHeight;
    
    float atlasWidth;
    float atlasHeight;
    
    boolean flipped = false;
       
    /**
     * Constructs a new Quad 
     * 
     * @param x X position of the quad in the texture
     * @param y Y position of the quad in the texture
     * @param width Width of the quad
     * @param height Height of the quad
     */
    public QuadRenderer(float x, float y, float z, float width, float height, float atlasWidth, float atlasHeight, boolean flipped) {        
        quadX = x;
        quadY = y;
        quadZ = z; 
        quadWidth = width;
        quadHeight = height;
        this.atlasWidth = atlasWidth;
        this.atlasHeight = atlasHeight;
        this.flipped = flipped;
        buildBuffers();
    }  
    
    /**
     * Builds the vertex and texture buffers
     */
    public void buildBuffers() {
                    
        // 6 vertices to draw 2 triangles
        vertexCount = 6;
                
        // Maps atlas pixels to -1..1 around the atlas centre. In a 512 wide atlas, 0 gives -1, 256
        // gives 0 and 512 gives 1. An atlas size of 0 divides by zero.
        float textureX1 = normalize(quadX, atlasWidth);
        float textureY1 = normalize(quadY, atlasHeight);
        float textureX2 = normalize(quadX + quadWidth, atlasWidth);        
        float textureY2 = normalize(quadY + quadHeight, atlasHeight);
        
        // x and y scale with 5 - quadZ, so at quadZ 5 every vertex collapses to the origin. y is
        // negated so larger texture y goes down, and x is stretched by UiUtils.aspectRatio.
        float z = 5.0f-quadZ; //invert z
        float vertex_x1 = UiUtils.aspectRatio * textureX1*z, vertex_y1 = -1*textureY1*z, vertex_x2 = UiUtils.aspectRatio * textureX2*z, vertex_y2 = -1*textureY2*z;
     
        float[] vertexArray = new float[] {
                vertex_x1, vertex_y1, quadZ,    // top left
                vertex_x1, vertex_y2, quadZ,    // bottom left
                vertex_x2, vertex_y2, quadZ,    // bottom right
                vertex_x2, vertex_y2, quadZ,    // bottom right
                vertex_x2, vertex_y1, quadZ,    // top right
                vertex_x1, vertex_y1, quadZ     // top left
        };
                          	
        // allocate and copy vertice data
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(vertexArray.length * 4);
        // GL reads these buffers directly, so they must be direct and in native byte order.
        // position(0) makes drawing start at the first vertex.
        byteBuffer.order(ByteOrder.nativeOrder());
        vertexBuffer = byteBuffer.asFloatBuffer();
        vertexBuffer.put(vertexArray);
        vertexBuffer.position(0);
        
        // Swaps both u and v, which turns the image 180 degrees.
        if (this.flipped) {
		        // allocate and copy texture coordinate data
		        float[] textureCoordinateData = new float[] {
		                1, 1,   // top left            
		                1, 0,   // bottom left                
		                0, 0,  // bottom right
		                0, 0,
		                0, 1,       // top right
		                1, 1
		        };
		        ByteBuffer texByteBuffer = ByteBuffer.allocateDirect(textureCoordinateData.length * 4);
		        texByteBuffer.order(ByteOrder.nativeOrder());
		        texCoordBuffer = texByteBuffer.asFloatBuffer();
		        texCoordBuffer.put(textureCoordinateData);
		        texCoordBuffer.position(0);
        }
        else {
	        // allocate and copy texture coordinate data
	        float[] textureCoordinateData = new float[] {
	                0, 0,   // top left            
	                0, 1,   // bottom left                
	                1, 1,  // bottom right
	                1, 1,
	                1, 0,       // top right
	                0, 0
	        };
	        ByteBuffer texByteBuffer = ByteBuffer.allocateDirect(textureCoordinateData.length * 4);
	        texByteBuffer.order(ByteOrder.nativeOrder());
	        texCoordBuffer = texByteBuffer.asFloatBuffer();
	        texCoordBuffer.put(textureCoordinateData);
	        texCoordBuffer.position(0);
        }
    } 

    /**
     * Draws the Quad Triangles
     */
    public void draw() {        
        // set the current shader
    	GLES20.glUseProgram(TextureShader.program);
            
        // load vertex matrices	                        
		GLES20.glUniformMatrix4fv(TextureShader.mvpMatrixHandle, 1, false, MatrixState.getMvpMatrix(), 0);
		
        // set up the vertex attributes
        GLES20.glVertexAttribPointer(TextureShader.positionHandle, 3, GLES20.GL_FLOAT, false, 12, vertexBuffer);
        // The strides of 12 and 8 bytes are 3 and 2 floats per vertex.
        GLES20.glVertexAttribPointer(TextureShader.texCoordHandle, 2, GLES20.GL_FLOAT, false, 8, texCoordBuffer);
        
        // enable attributes
        GLES20.glEnableVertexAttribArray(TextureShader.positionHandle);
        // Must run on the GL thread after TextureShader and MatrixState are ready.
        GLES20.glEnableVertexAttribArray(TextureShader.texCoordHandle);
        
        // draw the Quad to the screen
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vertexCount);        
    }  
    
    /**
     * Normalize the given values through dividing by the given max size
     */
    private float normalize(float val, float maxSize) {
        float result = 0f;
        float middle = maxSize / 2;
        
        result = (val - middle) / middle;
        
        return result;
    }
}
