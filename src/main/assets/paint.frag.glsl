precision mediump float;
uniform sampler2D paintTexture;
varying vec2 v_texCoord;
void main() {
    gl_FragColor = texture2D(paintTexture, v_texCoord);
}
