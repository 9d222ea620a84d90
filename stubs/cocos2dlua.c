/* empty stand-in for the game engine library cocos2dlua: the engine is not rebuilt here. */
