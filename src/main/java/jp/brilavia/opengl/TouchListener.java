package jp.brilavia.opengl;

/**
 * Touch is called for both touch down and touch up, and the meaning of its return value differs
 * between them.
 */
public interface TouchListener
{
	/**
	 *
	 * @param touchPos
	 * @return 以下の戻り値を返します。<br>
	 * Down(タッチ開始点) = true -> 更にその先の処理含め他のリスナーへのターゲットの譲渡・通達をしない<br>
	 * Down(タッチ開始点) = false -> ドラッグ等移動中信号を他のリスナーに譲渡する<br>
	 * Up (タッチ終了点) = true -> ターゲットの譲渡は行わないが、他のリスナー群にはタップ処理を譲渡する<br>
	 * Up (タッチ終了点) = false -> ドラッグ等のタッチ終了を他のリスナー群に譲渡する
	 */
	public boolean Touch(Vector2 touchPos);

	/**
	 *
	 * @param touchPos
	 * @return trueの場合他のリスナーにタップ信号を伝達しない
	 */
	public boolean Tap(Vector2 touchPos);

	public boolean IsContain(Vector2 point);

	public boolean IsActive();

	public int GetPriority();

	public int GetID();
}
