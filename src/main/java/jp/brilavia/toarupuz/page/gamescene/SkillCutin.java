/*
 * Plays the skill cut-in animation. One of three Show methods fills in the skill texts and up to
 * six portrait textures, calls assign to find the named child objects in the layout tree and set
 * their text or texture, and then places every piece off the left edge of the screen. Update then
 * counts frames while the group is active. It slides the portraits in one after another, then the
 * effect bars and skill names, and slides everything out to the right at n*10+40 frames. Soon
 * after, it runs the stored onFinish callback once and deactivates the group.
 */
package jp.brilavia.toarupuz.page.gamescene;

import jp.brilavia.core.Action;
import jp.brilavia.opengl.Const;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.TextureManager;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.anim.Animation;
import jp.brilavia.opengl.anim.Move;
import jp.brilavia.opengl.model.TexturePart;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.Object2DGroup;
import jp.brilavia.opengl.object.Text;
import jp.brilavia.toarupuz.model.CardInfo;
import jp.brilavia.toarupuz.model.DeckSkillMaster;

/*
 * これは同時に2つ出る場合もある
 */


public class SkillCutin extends Object2DGroup {
    
    /**
     * Slots are bound by assign from objects named pict_cutin0 to pict_cutin5; index i also
     * selects textures[i] and the portrait's vertical start offset.
     */
    private Object2D pictCutin[] = new Object2D[6];  // パーティ数だけ
    private Object2D skillname;
    private Object2D skillname2;
    private Object2D skilleffect;
    private Object2D skilleffect2;
    private String strSkillname;
    private String strSkilltype;
    private String strSkillDesc;
    private String strSkillDesc2 = null;
    /**
     * A non-null second name is what makes Update animate skilleffect2 and skillname2.
     */
    private String strSkillname2 = null;
    private Action.A0 onFinish;
    /**
     * Filled from index 0 to n-1 by the Show methods, so at most six cards fit; a seventh index
     * throws ArrayIndexOutOfBoundsException.
     */
    private TexturePart[] textures =  new TexturePart[6];  // 画像１枚の場合とそうじゃない場合が
    /**
     * Count of portraits shown in the current run; Update's whole frame schedule is computed from
     * it.
     */
    private int n = 0;  // パーティ数
    /**
     * Reset to 0 by each Show and advanced once per active Update.
     */
    private int frameCount;
    
    public SkillCutin(LayoutManager.PageInfo pageInfo){
        super(pageInfo);
        // Stays hidden until a Show call activates it.
        SetActive(false);
    }

    public SkillCutin(LayoutManager.Layout layout){
        super(layout);
        SetActive(false);
    }

    /**
     * スペシャルスキルのトリガー
     * @param ci
     * @param textureCutin
     * @param onFinish
     */
    public void ShowSpecial(final CardInfo ci, String textureCutin, Action.A0 onFinish){
        n = 1;
        this.onFinish = onFinish;
        strSkillname = ci.getSpecialSkillName();
        strSkillDesc = ci.getSpecialSkillDetail(); 
        // Clearing the second strings keeps Update from animating a second name and effect left
        // over from an earlier fever cut-in.
        strSkillname2 = null;
        strSkillDesc2 = null;
        textures[0] = TextureManager.getInstance().getTexturePart(textureCutin, ci.getCardMaster().getSpecialSkillCutin());
        strSkilltype = "[スペシャルスキル]";
        // assign is what binds pictCutin, skilleffect and the other parts, so it must run before
        // the SetPos calls below use them.
        assign(this);
        
        // イン前の位置を設定
        pictCutin[0].SetPos(new Vector2(- Const.SCREEN_SIZE.x, 250));
        skilleffect.SetPos(new Vector2(- Const.SCREEN_SIZE.x, 0));
        skillname.SetPos(new Vector2(- Const.SCREEN_SIZE.x, 0));
        skilleffect2.SetPos(new Vector2(- Const.SCREEN_SIZE.x, 0));
        skillname2.SetPos(new Vector2(- Const.SCREEN_SIZE.x, 0));
        
        // まずはキャラアニメ
        frameCount = 0;
        
        // The schedule starts on the next Update, which sees frameCount 1.
        SetActive(true);
    }

    /**
     * フィーバースキルの発動。
     * @param ci
     * @param textureCutin
     * @param onFinish
     */
    public void ShowFever(CardInfo[] ci, String textureCutin, Action.A0 onFinish){
        // Every card gets a portrait, but only the first two cards' names and descriptions are
        // shown.
        n = ci.length;
        this.onFinish = onFinish;
        strSkillname = ci[0].getFeverSkillName();
        strSkillDesc = ci[0].getFeverSkillDetail();
        // The second name and description are set for two or more cards.
        if (n >= 2){
            strSkillname2 = ci[1].getFeverSkillName();
            strSkillDesc2 = ci[1].getFeverSkillDetail();
        }
        for (int i=0; i<n; i++){
            textures[i] = TextureManager.getInstance().getTexturePart(textureCutin, ci[i].getCardMaster().getFeverSkillCutin());
        }
        strSkilltype = "[フィーバースキル]";
        assign(this);
        
        // イン前の位置を設定
        for (int i=0; i<n; i++){
            // A slot stays null when the layout has no pict_cutin object with that index.
            if (pictCutin[i] != null){
                // Fever portraits are stacked 300 apart: card 0 starts at y 250, card 1 at 550 and
                // card 2 at 850.
                pictCutin[i].SetPos(new Vector2(- Const.SCREEN_SIZE.x, 250 + 300 * i));
            }
        }
        skilleffect.SetPos(new Vector2(- Const.SCREEN_SIZE.x, 0));
        skillname.SetPos(new Vector2(- Const.SCREEN_SIZE.x, 0));
        skilleffect2.SetPos(new Vector2(- Const.SCREEN_SIZE.x, 0));
        skillname2.SetPos(new Vector2(- Const.SCREEN_SIZE.x, 0));
        skilleffect2.SetActive(n>=2);
        skillname2.SetActive(n>=2);
        
        // まずはキャラアニメ
        frameCount = 0;
        
        SetActive(true);
    }

    /**
     * デッキスキルの発動。
     * @param deckSkill
     * @param target
     * @param textureCutin
     * @param onFinish
     */
    public void ShowDeck(DeckSkillMaster deckSkill, CardInfo target[], String textureCutin, Action.A0 onFinish){
        // n is counted up by the loop below, one per target card.
        n = 0;
        this.onFinish = onFinish;
        strSkillname = deckSkill.getSkillName();
        strSkillDesc = deckSkill.getDescription();
        strSkillname2 = null;
        strSkillDesc2 = null;
        for (CardInfo ci : target) {
            // Deck cut-ins reuse each target card's special-skill cut-in art.
            textures[n++] = TextureManager.getInstance().getTexturePart(textureCutin, ci.getCardMaster().getSpecialSkillCutin());
        }
        strSkilltype = "[デッキスキル]";
        assign(this);
        
        // イン前の位置を設定
        final int DECK_SKILL_PIC_DIFF = 115;
        for (int i=0; i<n; i++){
            pictCutin[i].SetPos(new Vector2(- Const.SCREEN_SIZE.x, 250 + DECK_SKILL_PIC_DIFF * i));
        }
        // The effect bar moves down with the portrait stack: three targets give (3-1)*115 = 230.
        skilleffect.SetPos(new Vector2(- Const.SCREEN_SIZE.x, (n-1) * DECK_SKILL_PIC_DIFF));
        skillname.SetPos(new Vector2(- Const.SCREEN_SIZE.x, 0));
        skilleffect2.SetPos(new Vector2(- Const.SCREEN_SIZE.x, 0));
        skillname2.SetPos(new Vector2(- Const.SCREEN_SIZE.x, 0));
                
        // まずはキャラアニメ
        frameCount = 0;
        
        SetActive(true);
    }
    
    /**
     * Visits each child node by name. Named Text nodes get the skill type, name or description,
     * with each description split at 10 characters: a 25-character text puts characters 0 to 9 on
     * the first line and 10 to 24 on the second, and a 6-character text leaves the second line
     * blank. Second-skill Text nodes are left untouched when their strings are null. Portrait
     * nodes are stored by index and get a texture only when i < n. Any other group node is
     * searched recursively, so nested children are bound too.
     */
    protected void assign(Object2DGroup group){
        group.ForEachNodeIncludeAdding(new Action.A1<Object2D>(){
            public void Exec(Object2D obj) {
                String name = obj.getName();
                if (name.equals("text_skilltype")){
                    ((Text)obj).SetText(strSkilltype);
                }else if (name.equals("text_skilltype2")){
                    ((Text)obj).SetText(strSkilltype);
                }else if (name.equals("text_skillname")){
                    ((Text)obj).SetText(strSkillname);
                }else if (name.equals("text_skillname2") && strSkillname2 != null){
                    ((Text)obj).SetText(strSkillname2);
                }else if (name.equals("text_skill_desc1")){
                    ((Text)obj).SetText(strSkillDesc.substring(0,
                                                               Math.min(10, strSkillDesc.length())));
                }else if (name.equals("text_skill_desc2")){
                    if (strSkillDesc.length() > 10){
                        ((Text)obj).SetText(strSkillDesc.substring(10));                        
                    }else{
                        ((Text)obj).SetText("");
                    }
                }else if (name.equals("text_skill_desc12") && strSkillDesc2 != null){
                    // Either way this line gets at most the first 10 characters, as
                    // text_skill_desc1 does for the first skill.
                    if (strSkillDesc2.length() > 10){
                        ((Text)obj).SetText(strSkillDesc2.substring(0,
                                                                    Math.min(10, strSkillDesc2.length())));                        
                    }else{
                        ((Text)obj).SetText(strSkillDesc2);
                    }
                }else if (name.equals("text_skill_desc22") && strSkillDesc2 != null){
                    if (strSkillDesc2.length() > 10){
                        ((Text)obj).SetText(strSkillDesc2.substring(10));                        
                    }else{
                        ((Text)obj).SetText("");
                    }
                }else{
                    // The bound 6 matches the sizes of pictCutin and textures.
                    for (int i=0; i<6; i++){
                        if (name.equals("pict_cutin"+i)){
                            pictCutin[i] = obj;
                            if (i < n){
                                obj.SetTextureWithNewSprite(textures[i]);
                                obj.SetActive(true);
                            }else{
                                obj.SetActive(false);
                            }
                            // Returning here skips the part bindings and the recursion for a
                            // portrait node.
                            return;
                        }
                    }
                    if (name.equals("skillcutin_skilleffect")){
                        skilleffect = obj;
                    }
                    if (name.equals("skillcutin_skillname")){
                        skillname = obj;
                    }
                    if (name.equals("skillcutin_skilleffect2")){
                        skilleffect2 = obj;
                    }
                    if (name.equals("skillcutin_skillname2")){
                        skillname2 = obj;
                    }
                    // Text nodes matched above are not searched, only unmatched groups.
                    if (obj instanceof Object2DGroup){
                        assign((Object2DGroup) obj);
                    }
                }
            }
        });
    }
    

    /**
     * Frame schedule for n = 2: portraits start sliding in at frames 1 and 11, the effect bar at
     * 20, the second effect and the first name at 30, the second name at 40. Everything slides out
     * at 60, and the callback fires at 66.
     */
    @Override
    public void Update() {
        if (!IsActive()) return;
        // With no portraits Update does nothing, so the children are not updated and onFinish is
        // never called.
        if (n==0) return;
        
        super.Update();
        
        ++frameCount;
        
        //キャラが個別に登場
        for (int i=0; i<n; i++){
            // Portrait i starts 10 frames after portrait i-1 and takes 30 frames, so the slide-ins
            // overlap.
            if (frameCount == i*10+1){
                // Keeps the y that the Show method set, so each portrait slides only horizontally.
                float y1 = pictCutin[i].GetPos().y;
                pictCutin[i].SetAnimation(new Move(new Vector2(- Const.SCREEN_SIZE.x, y1), new Vector2(0, y1), 30)
                  .setEase(Animation.EASING.EASE_OUT4));
            }
        }
        
        // イフェクトが登場
        if (frameCount == n*10){
            float y1 = skilleffect.GetPos().y;
            skilleffect.SetAnimation(new Move(new Vector2(- Const.SCREEN_SIZE.x, y1), new Vector2(0, y1), 20)
               .setEase(Animation.EASING.EASE_OUT4));
        }
        // The second effect follows the first by 10 frames, and only when a second skill name
        // exists.
        if (frameCount == n*10+10 && strSkillname2 != null){
            skilleffect2.SetAnimation(new Move(new Vector2(- Const.SCREEN_SIZE.x, 0), new Vector2(0,0), 20)
               .setEase(Animation.EASING.EASE_OUT4));
        }
        
        // ここから文字が登場
        if (frameCount == n*10+10){
            skillname.SetAnimation(new Move(new Vector2(- Const.SCREEN_SIZE.x, 0), new Vector2(0, 0), 10)
                 .setEase(Animation.EASING.EASE_OUT4));
        }
        if (frameCount == n*10+20 && strSkillname2 != null){
            skillname2.SetAnimation(new Move(new Vector2(- Const.SCREEN_SIZE.x, 0), new Vector2(0, 0), 10)
                 .setEase(Animation.EASING.EASE_OUT4));
        }
        
        // OUT
        if (frameCount == n*10+40){
            for (int i=0; i<n; i++){
                float y1 = pictCutin[i].GetPos().y;
                // The exit slides take 5 frames, without easing, to the right screen edge.
                pictCutin[i].SetAnimation(new Move(new Vector2(0, y1), new Vector2(Const.SCREEN_SIZE.x, y1), 5));
            }
            float y1 = skilleffect.GetPos().y;
            skilleffect.SetAnimation(new Move(new Vector2(0, y1), new Vector2(Const.SCREEN_SIZE.x, y1), 5));
            skillname.SetAnimation(new Move(new Vector2(0, 0), new Vector2(Const.SCREEN_SIZE.x, 0), 5));
            if (strSkillname2 != null){
                skilleffect2.SetAnimation(new Move(new Vector2(0, 0), new Vector2(Const.SCREEN_SIZE.x, 0), 5));
                skillname2.SetAnimation(new Move(new Vector2(0, 0), new Vector2(Const.SCREEN_SIZE.x, 0), 5));
            }
        }

        // ここから次のタスクへ
        if (frameCount > n*10+45 && onFinish != null){
            Action.A0 t = onFinish;
            // Clearing onFinish before calling it means the callback runs only once per Show.
            onFinish = null;
            t.Exec();
            SetActive(false);
        }        
    }
}
