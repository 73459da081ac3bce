/*
 * Loads a subclass-chosen set of textures once, through the GameApi task queue, and sets the
 * result to true when finished.
 */
package jp.brilavia.opengl;

import jp.ralvavex.puzzdex.lib.GameApi;
import jp.brilavia.core.Action;
import jp.brilavia.core.ApiException;
import jp.brilavia.core.LoadOnce;

public abstract class LoadOnceTextures extends LoadOnce<Boolean>
{
	protected abstract TextureMessage[] getTextureMessages(GameApi api) throws ApiException;

	@Override
	protected void loader() {
		
		GameApi.Offer(new GameApi.Task(){
			@Override
			public void Exec(GameApi gameApi) throws ApiException {
				
				final TextureMessage[] texMsgs = getTextureMessages(gameApi);
				// An empty set counts as success. Otherwise each texture is deleted first so that
				// LoadTexturesDirect reloads it, and its callback sets the result.
				if(texMsgs == null || texMsgs.length <= 0){
					setResult(true);
					return;
				}
				final TextureManager textureManager = TextureManager.getInstance();
				
				for(TextureMessage msg : texMsgs){
					textureManager.DeleteTexture(msg.imageName);
				}
				
				textureManager.LoadTexturesDirect(new Action.A0(){
					@Override
					public void Exec() {
						setResult(true);
					}},texMsgs);
			}
			
		});
	}

}
