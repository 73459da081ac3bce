/*
 * Keeps downloaded texture data and the evolution map in the activity's cache directory, each
 * entry stored as a pair of files: a ".dat" payload and a ".cache" record listing the covered
 * names and the revision it was written for. download and downloadEvolutionMap first ask readCache
 * or readCacheEvolutionMap, which return null unless the matching isValid check passes; on null
 * they fetch through GameApi and write both files back. Any failure while fetching, parsing or
 * checking removes that entry's files and is rethrown as IOException. cacheAllVoices separately
 * queues a job on the game thread that fetches each voice resource and reports progress.
 */
package jp.brilavia.android;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import jp.ralvavex.puzzdex.lib.GameApi;
import jp.ralvavex.puzzdex.model.EvolutionMap;
import jp.ralvavex.puzzdex.model.EvolutionMapGen;
import jp.brilavia.core.ApiException;
import jp.brilavia.core.IOUtil;
import jp.brilavia.core.ProgressListener;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.TextureMessage;
import jp.brilavia.opengl.model.TextureInfo;
import jp.brilavia.opengl.model.TextureInfoGen;

import net.vvakame.util.jsonpullparser.JsonFormatException;

/**
 * ダウンロードしたテクスチャのキャッシュマネージャクラス
 */
public class CacheManager {
	/**
	 * シングルトンのインスタンス
	 */
	private static CacheManager instance;
	/**
	 * インスタンスを初期化。
	 */
	static{
		// The single instance is built when the class loads, so every caller shares the same
		// object.
		instance = new CacheManager();
	}

	/**
	 * コンストラクタ
	 */
	private CacheManager(){

	}

	/**
	 * インスタンスを取得
	 * @return インスタンス
	 */
	public static CacheManager getInstance(){
		return instance;
	}


	/**
	 * キャッシュ済のイメージを取得する。
	 * @param imageName  イメージ名
	 * @return キャッシュの存在するファイル
	 */
	public File getImage( String imageName ) {
		// Only builds the path in the cache directory; the file is not checked for existence here.
		File dir = App.GetActivity().getCacheDir();
		File image = new File( dir, imageName );
		return image;
	}

	/**
	 * ダウンロードを実行しテクスチャ情報を取得
	 * @param rev リビジョン
	 * @param textureMessage テクスチャーメッセージ
	 * @return テクスチャー情報
	 * @throws IOException 入出力エラーが発生
	 */
	public TextureInfo download( final long rev, final TextureMessage textureMessage ) throws IOException {
		final String imageName = textureMessage.imageName;
		final String[] files = textureMessage.files;
		try {
			// A null result means no entry, a corrupt entry, or an entry older than rev, so the
			// server is asked instead.
			byte[] response = readCache(files, rev);
			if (response == null) {
				response = GameApi.GetInstance().Tex(files, rev);
				assert response != null;
				// The fresh response is stored before it is checked, so a bad response is written
				// too; the catch blocks below then delete it again.
				writeCache(files, rev, response);
			}
			// A reply of five bytes or fewer is taken as an error text rather than JSON plus
			// image, and its text goes into the exception message.
			if (response.length <= 5) {
				throw new ApiException("Failed to download(" + new String(response, "UTF-8") + "):" + imageName);
			}

			final TextureInfo textureInfo = parseTexResponse(response);
			// あらかじめ必要な情報を読み出しておく。 (エラー検出)
			for (String file : files) {
				// Results are discarded; the calls only make a missing part fail here, inside the
				// try, so the cached entry gets removed.
				textureInfo.getTexturePart(file);
			}
			textureInfo.getTexinfo().setResId(imageName);

			textureInfo.setReplace(textureMessage.replace);

			return textureInfo;
		} catch (ApiException e) {
			// Deleting the entry stops the same bad bytes from being served from cache on the next
			// call.
			removeCache(files);
			// An ApiException that wraps an IOException is unwrapped so callers see the original
			// I/O error.
			if (e.getCause() instanceof IOException) {
				throw (IOException)e.getCause();
			}
			throw new IOException(e);
		} catch (Exception e) {
			// コード上の理由で発生しうる全部の例外に対応。
			removeCache(files);
			throw new IOException(e);
		}
	}

	/**
	 * 合成マップをダウンロードする。
	 * @param rev リビジョン
	 * @return 合成マップ
	 * @throws IOException 入出力エラーが発生したとき
	 */
	public List<EvolutionMap> downloadEvolutionMap( final long rev ) throws IOException {
		try {
			List<EvolutionMap> response = readCacheEvolutionMap(rev);
			if (response == null) {
				response = GameApi.GetInstance().EvolutionMap();
				writeCacheEvolutionMap(rev, response);
			}

			// A null list can come from the server call; the list was already written to the
			// cache, and this throw causes it to be removed again.
			if( response == null ) {
				throw new ApiException( "Failed to download EvolutionMap" );
			}
			return response;
		} catch (ApiException e) {
			removeCacheEvolutionMap();
			if (e.getCause() instanceof IOException) {
				throw (IOException)e.getCause();
			}
			throw new IOException(e);
		} catch (Exception e) {
			// コード上の理由で発生しうる全部の例外に対応。
			removeCacheEvolutionMap();
			throw new IOException(e);
		}
	}

// Private methods for download
	/**
	 * テクスチャレスポンスをパースして、テクスチャ情報を取得
	 * @param response レスポンス
	 * @return テクスチャ情報
	 * @throws ApiException 通信エラーが発生したとき
	 * @throws IOException 入出力エラーが発生したとき
	 * @throws JsonFormatException JSONの形式が不正な場合
	 */
	private TextureInfo parseTexResponse(byte[] response) throws ApiException, IOException, JsonFormatException {
		// Counts nesting of '{' and '}' bytes to find where the leading JSON object ends and the
		// PNG bytes begin; for example "{}" followed by image data stops at index 1.
		int pcount = 0;
		// JSONデータの最後の位置を特定する。
		int i;
		for (i = 0; i < response.length; i++) {
			byte b = response[i];
			if( b == '{' ) {
				++pcount;
			}else if( b == '}' ){
				// A '}' that brings the count to zero or below ends the scan, so a '}' before any
				// '{' also stops it at once.
				if( --pcount <= 0 ){
					break;
				}
			}
		}
		// If the loop never broke, i equals length and this gives -1; if the closing brace is the
		// last byte it gives 0, which passes and leaves an empty PNG array.
		if (response.length - i - 1 < 0 ) {
			// JSONとPNGの境界が読み取れなかった場合。 (JSONがエラーレスポンスだった場合も含む)
			String s = new String(response, Charset.forName("UTF-8"));
			throw new ApiException(s);
		}

		// 最後の"}"を含む
		i++;
		// After the increment i is the JSON length including its closing brace; in the "{}"
		// example i becomes 2, so bytes 0-1 are JSON and the rest are PNG.
		byte[] png = new byte[response.length - i];
		byte[] jsonByte = new byte[i];
		System.arraycopy(response, 0, jsonByte, 0, i);
		System.arraycopy(response, i, png, 0, png.length);
		final TextureInfo textureInfo = TextureInfoGen.get(new ByteArrayInputStream( jsonByte ) );
		textureInfo.setPngData(png);
		return textureInfo;
	}

// Private methods for utility
	/**
	 * キャッシュされた進化マップを読み取り
	 * @param rev リビジョン
	 * @return 合成マップ
	 * @throws IOException 入出力エラーが発生したとき
	 */
	private List<EvolutionMap> readCacheEvolutionMap(final long rev) throws IOException{
		// The evolution map uses the fixed base name "evolutionMap" both as its file name and as
		// the entry expected in the .cache record.
		if(!isValidCacheEvolutionMap( rev, "evolutionMap" ) ) {
			return null;
		}
		return new IOUtil.StreamFunction<List<EvolutionMap>>() {
			@Override
			public List<EvolutionMap> Function() throws IOException {
				File cacheFile = new File( App.GetActivity().getCacheDir(), "evolutionMap" + ".dat" );
				FileInputStream fis = Using( new FileInputStream( cacheFile ) );
				try {
					return EvolutionMapGen.getList( fis );
				} catch( IOException e ) {
					Log.e( "IOException", e );
				} catch( JsonFormatException e ) {
					Log.e( "JsonFormatException", e );
				}
				// Parse failures are only logged, and the null makes downloadEvolutionMap fetch
				// from the server again.
				return null;
			}
		}.GetResult();
	}

	/**
	 * キャッシュを読み込み
	 * @param files ファイルのリスト
	 * @param rev リビジョン
	 * @return キャッシュのバイト配列
	 * @throws IOException 入出力エラーが発生したとき
	 */
	private byte[] readCache(final String[] files, final long rev) throws IOException {
		if (!isValidCache(rev, files)) {
			return null;
		}

		return new IOUtil.StreamFunction<byte[]>() {
			@Override
			public byte[] Function() throws IOException {
				File cacheFile = new File(App.GetActivity().getCacheDir(), getCacheFilename(files) + ".dat");
				FileInputStream fis = Using(new FileInputStream(cacheFile));
				// The buffer is sized from the file length cast to int, and one read call fills
				// it.
				int length = (int)cacheFile.length();
				byte[] bytes = new byte[length];
				fis.read(bytes, 0, length);
				return bytes;
			}
		}.GetResult();
	}

	/**
	 * 進化マップをキャッシュファイルに保存
	 * @param rev リビジョン
	 * @param response レスポンス
	 * @throws IOException 入出力エラーが発生したとき
	 */
	private void writeCacheEvolutionMap(final long rev, final List<EvolutionMap> response) throws IOException{
		new IOUtil.StreamTask() {
			@Override
			public void Task() throws IOException {
				File cacheFile = new File( App.GetActivity().getCacheDir(), "evolutionMap" + ".dat" );
				// The payload is written before the .cache record; readers check the record first,
				// so a payload without a record is never used.
				FileOutputStream fos = Using( new FileOutputStream( cacheFile ) );
				EvolutionMapGen.encodeList( fos, response );

				File cacheInfoFile = new File( App.GetActivity().getCacheDir(), "evolutionMap" + ".cache" );
				FileOutputStream fosInfo = Using( new FileOutputStream( cacheInfoFile ) );
				// キャッシュ情報を書き出し
				CacheInfo cacheInfo = new CacheInfo();
				ArrayList<String> file=new ArrayList<String>();
				file.add("evolutionMap");
				cacheInfo.setFiles(file);
				cacheInfo.setHash(rev);
				CacheInfoGen.encode(fosInfo, cacheInfo);
			}
		}.RunWithException();
	}

	/**
	 * キャッシュファイルに保存
	 * @param files ファイルのリスト
	 * @param rev リビジョン
	 * @param response レスポンス
	 * @throws IOException 入出力エラーが発生したとき
	 */
	private void writeCache(final String[] files, final long rev, final byte[] response) throws IOException {
		new IOUtil.StreamTask() {
			@Override
			public void Task() throws IOException {
				// The payload and record names both come from getCacheFilename, so the same set of
				// names always maps to the same pair of files.
				File cacheFile = new File(App.GetActivity().getCacheDir(), getCacheFilename(files) + ".dat");
				FileOutputStream fos = Using(new FileOutputStream(cacheFile));
				fos.write(response);

				File cacheInfoFile = new File(App.GetActivity().getCacheDir(), getCacheFilename(files) + ".cache");
				FileOutputStream fosInfo = Using(new FileOutputStream(cacheInfoFile));
				// キャッシュ情報を書き出し
				CacheInfo cacheInfo = new CacheInfo();
				cacheInfo.setFiles(Arrays.asList(files));
				cacheInfo.setHash(rev);
				CacheInfoGen.encode(fosInfo, cacheInfo);
			}
		}.RunWithException();
	}

	/**
	 * キャッシュデータが有効かを判定
	 * @param rev リビジョン
	 * @param files ファイルのリスト
	 * @return キャッシュが有効な場合、真
	 */
	private boolean isValidCache(final long rev, final String[] files) {
		// A missing .cache file throws FileNotFoundException, an IOException, and falls through to
		// return false.
		File cacheInfoFile = new File(App.GetActivity().getCacheDir(), getCacheFilename(files) + ".cache");
		try {
			CacheInfo cacheInfo = new IOUtil.StreamFunction<CacheInfo>() {
				@Override
				public CacheInfo Function() throws IOException {
					FileInputStream fisInfo = Using(new FileInputStream(cacheInfoFile));
					try {
						return CacheInfoGen.get(fisInfo);
					} catch (JsonFormatException e) {
						throw new IOException(e);
					}
				}
			}.GetResult();

			// Every requested name must be listed; extra cached names are allowed.
			HashSet<String> cachedFiles = new HashSet<String>(cacheInfo.getFiles());
			for (String file : files) {
				if (!cachedFiles.contains(file)) {
					return false;
				}
			}
			// The stored revision must be at least the requested one: stored 10 is valid for rev 8
			// or 10, but not for rev 12.
			if (cacheInfo.getHash() >= rev) {
				return true;
			}
		} catch (IOException e) {
			// 特にハンドリングする例外ではないので何もしない。
		}
		return false;
	}


	/**
	 * キャッシュデータが有効かを判定
	 * @param rev リビジョン
	 * @param fileName ファイル名
	 * @return キャッシュが有効な場合、真
	 */
	private boolean isValidCacheEvolutionMap(final long rev, final String fileName) {
		File cacheInfoFile = new File(App.GetActivity().getCacheDir(), fileName + ".cache");
		try {
			CacheInfo cacheInfo = new IOUtil.StreamFunction<CacheInfo>() {
				@Override
				public CacheInfo Function() throws IOException {
					FileInputStream fisInfo = Using(new FileInputStream(cacheInfoFile));
					try {
						return CacheInfoGen.get(fisInfo);
					} catch (JsonFormatException e) {
						throw new IOException(e);
					}
				}
			}.GetResult();

			HashSet<String> cachedFiles = new HashSet<String>(cacheInfo.getFiles());
			// Valid only when the record lists fileName and its stored revision is not older than
			// rev.
			if (cachedFiles.contains(fileName)) {
				if (cacheInfo.getHash() >= rev) {
					return true;
				}
			}
		} catch (IOException e) {
			// 特にハンドリングする例外ではないので何もしない。
		}
		return false;
	}

	/**
	 * キャッシュファイル名を作成する。
	 * @param files ファイルのリスト
	 * @return キャッシュファイル名
	 */
	private String getCacheFilename(String[] files) {
		// XOR of String.hashCode values, so the name does not depend on order: {"a","b"} gives
		// 97^98 = 3 and the name "3".
		int hash = 0;
		for (String file : files) {
			// An empty array yields "0", and a name listed twice cancels itself out, so {"a","a"}
			// also gives "0".
			hash = hash ^ file.hashCode();
		}
		return "" + hash;
	}

	/**
	 * 合成マップキャッシュ系ファイルの削除
	 */
	public void removeCacheEvolutionMap(){
		File cacheInfoFile = new File( App.GetActivity().getCacheDir(), "evolutionMap" + ".cache" );
		// The return values of delete are ignored, so files that are already missing do not cause
		// an error.
		cacheInfoFile.delete();
		File cacheFile = new File( App.GetActivity().getCacheDir(), "evolutionMap" + ".dat" );
		cacheFile.delete();
	}

	/**
	 * キャッシュファイルの削除
	 * @param files ファイルのリスト
	 */
	public void removeCache(String[] files) {
		// Uses the same name rule as writeCache, so passing the same names removes exactly that
		// entry.
		String filename = getCacheFilename(files);

		File cacheInfoFile = new File(App.GetActivity().getCacheDir(), filename + ".cache");
		cacheInfoFile.delete();
		File cacheFile = new File(App.GetActivity().getCacheDir(), filename + ".dat");
		cacheFile.delete();
	}

	/**
	 * すべてのボイスを取得してキャッシュする。
	 * @param nameList ボイスのリスト
	 * @param progressListener 進行状況通知リスナー
	 */
	public void cacheAllVoices(final List<String> nameList, final ProgressListener progressListener) {
		// The work is queued on the game thread, and this method returns before any voice is
		// fetched.
		App.gameThread.Offer(new Runnable() {
			@Override
			public void run() {
				int size = nameList.size();
				progressListener.setTotal(size);
				int cur = 0;
				progressListener.setProgress(cur);
				for (String name : nameList) {
					// Abort is checked before each item; after aborted() the method returns
					// without calling done().
					if (progressListener.isAbortFlag()) {
						progressListener.aborted();
						return;
					}
					try {
						// Slashes become '*', so the name "bgm/a" is requested as
						// "sound2*android*bgm*a.wav".
						String soundName = ("sound2*android*" + name + ".wav").replace('/', '*');
						// The result is not kept here; the call is made only for its fetch, with
						// the cache revision narrowed to int.
						GameApi.GetInstance().GetResource(soundName, (int)App.cacheRev);
					} catch (IOException e) {
						Log.e("サウンド読み込み失敗", e);
					} catch (ApiException e) {
						Log.e("通信エラー", e);
					} finally {
						// Progress moves forward in finally, so failed items are counted as well
						// and the total still reaches size.
						progressListener.setProgress(++cur);
					}
				}
				progressListener.done();
			}
		});
	}

}
